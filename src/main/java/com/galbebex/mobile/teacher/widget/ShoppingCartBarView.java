/*
 * A bottom bar with a call area and a cart area, reported to the caller through
 * ShoppingCartCallback. Tapping call shows a confirmation dialog built with the fragment manager
 * from setSupportFragmentManager. Choosing the dial button notifies the callback and opens the
 * phone dialer with the customer service number. Tapping the cart only forwards to onClickCart.
 * setSupportFragmentManager must be called before the call area is tapped, because the dialog
 * builder reads the field at that moment.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.ResourceUtil;

/**底部购物栏**/
public class ShoppingCartBarView extends LinearLayout{
	private Context mContext;

	/**
	 * The builder reads this field when the call area is clicked; it stays null until
	 * setSupportFragmentManager is called.
	 */
	private FragmentManager fragmentManager = null; //控制Dialog的显示
		
	public interface ShoppingCartCallback{
		/**点击联系**/
		void onClickCall();
		void onClickCart();
	}
	
	private ShoppingCartCallback callback;
	
	public ShoppingCartBarView(Context context) {
		super(context);
		init(context);		
	}

	public ShoppingCartBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);		
	}
	
	protected void init(Context context){
		mContext = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
	
		View convertView = layoutInflater.inflate(R.layout.widget_shopping_cart_bar, this);
		LinearLayout llCall = (LinearLayout)convertView.findViewById(R.id.llCall);
		LinearLayout llCart = (LinearLayout)convertView.findViewById(R.id.llCart);
		llCall.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// AlertDialog is not imported, so it resolves to a class in this package. Its
				// builder takes the fragment manager and returns the shown dialog, and the
				// listener is attached afterwards.
				AlertDialog alertDialog = AlertDialog
						.createBuilder(mContext,fragmentManager)
						.setDialogTitle(ResourceUtil.getStringByID(mContext, R.string.contact_custom_service))// 标题
						.setDialogContent(ResourceUtil.getStringByID(mContext, R.string.call_alert_msg))// 内容
						.setCancelButtonTitle("返回") // 取消按钮
						.setOtherButtonTitles("拨打")//拨打
						.setCancelableOnTouchOutside(false)// 点击外部是否可被取消
						.show();
				alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {					
					@Override
					public void onOtherButtonClick(AlertDialog inputDialog,	int buttonIndex) {
						// The dialer opens only when a callback is set; with no callback, pressing
						// "拨打" does nothing beyond the dialog's own handling.
						if(callback != null){
							callback.onClickCall();
							// ACTION_DIAL opens the dialer with the number filled in and does not
							// place the call itself.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ResourceUtil.getStringByID(mContext, R.string.custom_service_phone)));
							mContext.startActivity(intent);	
						}
				}
					@Override
					public void onDismiss(AlertDialog inputDialog, boolean isCancel) {
					}
				});				
			}
		});
		llCart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cart tap is forwarded only when a callback has been set.
				if(callback != null){
					callback.onClickCart();
				}
			}
		});
	}
	
	public void setCallback(ShoppingCartCallback callback){
		this.callback = callback;
	}
	
	public void setSupportFragmentManager(FragmentManager fragmentManager){
		this.fragmentManager = fragmentManager;
	}

}
