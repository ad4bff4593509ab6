/*
 * Builds a full-screen, transparent popup that offers copy, clear, delete and resend actions for
 * one chat message. The constructor inflates the layout, shows the username, hides the copy and
 * resend rows according to the flags, and wires each action to the caller's Handler. Each action
 * posts a Message whose what is one of the OP_ codes and whose Bundle holds "position", then
 * dismisses the popup. A tap on the root view dismisses the popup without posting anything.
 * showPopupWindow toggles between showing the popup centred on a parent view and dismissing it.
 */
package com.renlera.yinwan.thirdpart.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlera.yinwan.R;

/**
 * 聊天消息操作（复制、删除、清空、重发）的PopupWindow
 */
public class EditPopupWindow extends PopupWindow {

    /**
     * These are the what codes the receiving Handler switches on, so they must stay distinct from
     * any other what values that Handler handles.
     */
    public static final int OP_RESEND=0x70;
	public static final int OP_CLEAR=0x71;
	public static final int OP_DELETE=0x72;
	public static final int OP_COPY=0x73;
	private View conentView;
    private View deleteView;
    private View clearView;
    private TextView name;
    private View copyView;
    private View reSendView;
    /**
     * position is sent back unchanged in every Message so the Handler knows which item was acted
     * on. It is final so the anonymous listeners can capture it.
     */
    public EditPopupWindow(Context context, boolean hasCopy, boolean hasRe,
    		final Handler mHandler, final int position, final String username){
    	
        conentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.chat_edit_op, null);

        copyView=conentView.findViewById(R.id.op_copy);
        deleteView = conentView.findViewById(R.id.op_delete);
        clearView = conentView.findViewById(R.id.op_clear);
        reSendView=conentView.findViewById(R.id.op_re_send);
        
        name = (TextView) conentView.findViewById(R.id.username);
    	name.setText(username);
        
        if(hasCopy){
        	copyView.setVisibility(View.VISIBLE);
        }else {
    		copyView.setVisibility(View.GONE);
		}
        
        setContentView(conentView);// 设置View
        // Filling the whole screen means any tap outside the action rows lands on conentView,
        // whose listener dismisses the popup.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);// 设置弹出窗体可点击
        setOutsideTouchable(true);
        update();
        // A non-null background is needed for PopupWindow to dismiss on outside touches and the
        // back key. Transparent keeps the chat visible behind the menu.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);// 设置弹出窗体的背景

        /* 点击背景时关闭窗体 */
        conentView.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {
            	dismiss();
            }  
        });  
        
        // Copy is set visible or gone both ways, but resend is only ever hidden here; when hasRe
        // is true it keeps the visibility set in the layout.
        if(!hasRe){
        	reSendView.setVisibility(View.GONE);
        }
        copyView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// sendMessage only queues the Message, so the Handler runs it later on its own
				// looper rather than inside this click. For example, copy on item 5 sends
				// what=0x73 with position=5.
				Bundle b=new Bundle();
                b.putInt("position", position);
				Message msg=new Message();
				msg.setData(b);
				msg.what=OP_COPY;
				mHandler.sendMessage(msg);
				EditPopupWindow.this.dismiss();
			}
		});
        
        clearView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b=new Bundle();
                b.putInt("position", position);
				Message msg=new Message();
				msg.setData(b);
				msg.what=OP_CLEAR;
				mHandler.sendMessage(msg);
				EditPopupWindow.this.dismiss();
			}
		});
        
        deleteView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b=new Bundle();
                b.putInt("position", position);
				Message msg=new Message();
				msg.setData(b);
				msg.what=OP_DELETE;
				mHandler.sendMessage(msg);
				EditPopupWindow.this.dismiss();
			}
		});
        
        reSendView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b=new Bundle();
                b.putInt("position", position);
				Message msg=new Message();
				msg.setData(b);
				msg.what=OP_RESEND;
				mHandler.sendMessage(msg);
				EditPopupWindow.this.dismiss();
			}
		});
    }

    /**
     * 显示popupWindow，已显示时则关闭
     *
     */
    public void showPopupWindow(View parent) {
        // Calling this while the popup is already open closes it instead of opening a second one.
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }


}
