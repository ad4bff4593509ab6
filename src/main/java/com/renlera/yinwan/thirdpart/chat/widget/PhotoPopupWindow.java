/*
 * Shows a full-screen, transparent popup for choosing between the camera and the gallery. The
 * constructor inflates the layout, applies the window settings, and wires each row to report an id
 * to the supplied OnButtonClickListener before dismissing. A tap on the background dismisses the
 * popup without calling the listener, so the caller gets no callback when the user cancels.
 * showPopupWindow opens the popup centred on a parent view, or closes it if it is already open.
 */
package com.renlera.yinwan.thirdpart.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlera.yinwan.R;

/**
 * 选择拍照或相册的PopupWindow
 */
public class PhotoPopupWindow extends PopupWindow {

    public static final int OP_RESEND=0x70;
	public static final int OP_CLEAR=0x71;
	public static final int OP_DELETE=0x72;
	public static final int OP_COPY=0x73;
	private View conentView;
    private View op_camera;
    private View op_gallery;
    private TextView name;
    /**
     * The listener is called without a null check, so passing null makes the first tap on either
     * row throw.
     */
    public PhotoPopupWindow(Context context,final OnButtonClickListener onButtonClickListener) {
    	
        conentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.layout_photo, null);
        
        op_camera=conentView.findViewById(R.id.op_camera);
        op_gallery = conentView.findViewById(R.id.op_gallery);
        
        name = (TextView) conentView.findViewById(R.id.username);

        
        setContentView(conentView);// 设置View
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);// 设置弹出窗体可点击
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // The transparent background drawable lets outside touches and the back key close the
        // popup while leaving the screen behind it visible.
        this.setBackgroundDrawable(dw);// 设置弹出窗体的背景

        /* 点击背景时关闭窗体 */
        conentView.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {
            	dismiss();
            }  
        });  
        
        // The listener runs before dismiss, so the popup is still showing while the callback
        // executes. The camera row reports 0.
        op_camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					onButtonClickListener.onClick(0);
				PhotoPopupWindow.this.dismiss();
			}
		});
        
        // The gallery row reports 1. This id is what the listener must map to opening the gallery.
        op_gallery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					onButtonClickListener.onClick(1);
				PhotoPopupWindow.this.dismiss();
			}
		});
    }
    /** 0 为拍照，1 为相册 */
    public interface OnButtonClickListener {
    	void onClick(int id);
	}
    /**
     * 显示popupWindow，已显示时则关闭
     *
     */
    public void showPopupWindow(View parent) {
        // This toggles the popup: a second call while it is open dismisses it.
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }


}
