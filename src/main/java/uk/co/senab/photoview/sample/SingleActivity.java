/*
 * Shows one large image from a local file or a remote path, zoomable through PhotoViewAttacher,
 * and closes on a tap on the photo. onCreate picks the cache key: the uri's file path if that file
 * exists, otherwise the last segment of the remote path. getBitmapFromCache tries the in-memory
 * ImageCache, then decoding the key as a file, then a download through Universal Image Loader,
 * storing any bitmap it gets in ImageCache under the same key. A completed download sets
 * isDownloaded, which makes the back key return RESULT_OK.
 */
package uk.co.senab.photoview.sample;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.thirdpart.chat.utils.ImageCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 下载显示大图
 * 
 */
public class SingleActivity extends Activity {

	private ImageView mImageView;
	private ProgressDialog pd;
	private PhotoViewAttacher mAttacher;
	private Toast mCurrentToast = null;
	private Bitmap bitmap;
	private boolean isDownloaded;
	private ProgressBar loadLocalPb;
	private String localFilePath;
	private String username;
	private boolean showAvator;
	boolean isSignle = false;
	boolean isRun = true;
	private int default_res = R.drawable.default_avatar;
	private boolean deleteAfterDownload;
	private Matrix mCurrentDisplayMatrix = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single);

		mImageView = (ImageView) findViewById(R.id.iv_photo);
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);

		// 异步加载初始化
		if (!ImageLoader.getInstance().isInited()) {
			// Initialises the shared ImageLoader with defaults only if no other screen has, since
			// loadImage needs an initialised loader.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
			ImageLoader.getInstance().init(config);
		}

		Uri uri = (Uri) getIntent().getParcelableExtra("uri");
		String remotepath = getIntent().getExtras().getString("remotepath");
		getIntent().getExtras().getString("secret");
		System.err.println("show big image uri:" + uri + " remotepath:" + remotepath);

		if (uri != null && new File(uri.getPath()).exists()) {
			getBitmapFromCache(remotepath, uri.getPath());
		} else if (remotepath != null) {
			// 否则，将远程图片下载到本地后再显示
			getBitmapFromCache(remotepath, remotepath.substring(remotepath.lastIndexOf("/") + 1));
		}
	}

	@Override
	public void onBackPressed() {
		if (isDownloaded) {
			setResult(RESULT_OK);
		}
		finish();
	}

	private void setImageView(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
		mAttacher = new PhotoViewAttacher(mImageView);
		// Any tap on the photo closes the screen.
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 图片未加载成功时没有创建 mAttacher
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			finish();
		}
	}

	private void downLoadPic(final String remotepath, final String cache) {
		if (remotepath != null) {
			ImageLoader.getInstance().loadImage(remotepath, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loadLocalPb.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loadLocalPb.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					loadLocalPb.setVisibility(View.GONE);
					// Only a non-null bitmap is cached and shown; otherwise the bar is hidden and
					// no image appears.
					if (bitmap != null) {
						ImageCache.getInstance().put(cache, bitmap);
						setImageView(bitmap);
						isDownloaded = true;
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loadLocalPb.setVisibility(View.GONE);
				}
			});
		}
	}

	private void getBitmapFromCache(String remotepath, String cache) {
		bitmap = ImageCache.getInstance().get(cache);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(cache);
			if (bitmap != null) {
				ImageCache.getInstance().put(cache, bitmap);
				setImageView(bitmap);
			} else {
				// Memory and file misses fall through to the download, which caches the result
				// under the same key.
				downLoadPic(remotepath, cache);
			}
		} else {
			setImageView(bitmap);
		}
	}
}
