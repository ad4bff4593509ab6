/*
 * Binds each CartsBean in productList to a row showing its product image, name, price and
 * quantity, and turns the row's plus and minus taps into local broadcasts that a receiver
 * elsewhere acts on. Each broadcast carries the row index and the outPositon passed to the
 * constructor. The adapter never changes productList or the quantities itself. When minus is
 * tapped at quantity 1, a confirmation dialog opens instead. Confirming runs LoadDeleteCart with
 * the item id and mhandler, and mhandler turns the result messages into "deletesucess" or
 * "deletefail" broadcasts.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.CartsBean;
import com.renlera.yinwan.task.LoadDeleteCart;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.view.CustomDialog;

import java.util.List;

public class ShoppingCartItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<CartsBean> productList;
    /**
     * Not used to pick data here; it is only copied into the broadcasts under the key
     * "outPosition", so a receiver can tell which adapter instance sent them.
     */
    int outPositon;

    public ShoppingCartItemAdapter(Context mContext,
                                   List<CartsBean> productList, int outPositon) {
        super();
        this.mContext = mContext;
        this.productList = productList;
        this.outPositon = outPositon;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the CartsBean, so callers needing the bean must index
        // productList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and view lookups happen only for a new row; recycled rows reuse the ViewHolder
        // stored in the tag. tvShoppingUtil and lvShoppingItemsku are looked up but not bound in
        // this method.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.shopping_cart_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
            viewHolder.tvShoppingUtil = (TextView) convertView.findViewById(R.id.tvShoppingUtil);
            viewHolder.tvShoppingPrice = (TextView) convertView.findViewById(R.id.tvShoppingPrice);
            viewHolder.lvShoppingItemsku = (ListView) convertView.findViewById(R.id.lvShoppingItemsku);
            viewHolder.ivProductImg = (ImageView) convertView.findViewById(R.id.ivProductImg);
            viewHolder.tvSTypeNumber = (TextView) convertView.findViewById(R.id.tvSTypeNumber);
            viewHolder.llSNumAdd = (LinearLayout) convertView.findViewById(R.id.llSNumAdd);
            viewHolder.llSNumReduce = (LinearLayout) convertView.findViewById(R.id.llSNumReduce);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        ((CommonApplication) mContext.getApplicationContext())
                .getImgLoader().DisplayImage(
                        productList.get(position).getProduct().getImg(), viewHolder.ivProductImg);
        viewHolder.tvItemName.setText(productList.get(position).getProduct().getName());
        // The price is string-concatenated after the yuan sign, so a price of 12.5 shows as
        // "¥12.5".
        viewHolder.tvShoppingPrice.setText("¥" + productList.get(position).getPrice());
        viewHolder.tvSTypeNumber.setText(productList.get(position).getQuantity().toString());
        // Listeners are replaced on every bind, so a recycled row always reports the final
        // position of the item it currently shows.
        viewHolder.llSNumAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is acted on only when StringUtil.isFastDoubleClick returns false.
                if (!StringUtil.isFastDoubleClick()) {
                    Intent intentAdd = new Intent();
                    intentAdd.setAction("shoppingAdd");
                    intentAdd.putExtra("position", position);
                    intentAdd.putExtra("outPosition", outPositon);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentAdd);
                }
            }
        });
        viewHolder.llSNumReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isFastDoubleClick()) {
                    // reducing the last unit asks to delete the item instead
                    if (productList.get(position).getQuantity() == 1) {
                        deletecart(position);
                    } else {
                        // Only the request is broadcast; the receiver performs the decrement and
                        // must refresh this adapter for the new quantity to show.
                        Intent intentRed = new Intent();
                        intentRed.setAction("shoppingRed");
                        intentRed.putExtra("position", position);
                        intentRed.putExtra("outPosition", outPositon);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentRed);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Deletion starts only from the "是" button, which is registered as the negative button; "否"
     * just dismisses. The item id is read from productList when the user confirms, not when the
     * dialog opens.
     */
    private void deletecart(final int postion) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("是否删除当前商品");
        builder.setNegativeButton("是",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mhandler and postion are handed to the task so its result can be routed
                        // back through handleMessage.
                        new LoadDeleteCart(mContext, mhandler, postion)
                                .execute(productList.get(postion).getId());
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("否",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.create().show();
    }

    // 7: cart item deleted, 8: deletion failed
    private Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Intent intentDelete;
            switch (msg.what) {
                case 7:
                    Bundle bundle = msg.getData();
                    intentDelete = new Intent();
                    intentDelete.setAction("deletesucess");
                    intentDelete.putExtra("outPosition", outPositon);
                    intentDelete.putExtra("position", bundle.getInt("position"));
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentDelete);
                    break;
                case 8:
                    intentDelete = new Intent();
                    intentDelete.setAction("deletefail");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentDelete);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Static, so holders keep no reference to the adapter; it only caches the row's child views.
     */
    static class ViewHolder {

        TextView tvItemName;
        TextView tvShoppingUtil;
        TextView tvShoppingPrice;
        ListView lvShoppingItemsku;
        ImageView ivProductImg;
        TextView tvSTypeNumber;
        LinearLayout llSNumAdd;
        LinearLayout llSNumReduce;
    }

}
