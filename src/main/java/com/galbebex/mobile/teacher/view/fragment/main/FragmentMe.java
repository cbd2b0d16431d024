/*
 * Shows the teacher's "me" page: the cached profile gives the avatar and name, the stored mobile
 * is shown masked, and a POST request fills in the wallet balance and coupon count. init sets the
 * header title and creates the share helper, operation loads the profile and the wallet, and
 * onStartImpl refreshes the phone row and the wallet on every start. Row taps open other
 * activities, some for a result, and onActivityResult uses the request code to reload the wallet
 * or the profile, or to send the user to login. headerPicture is the shared state: getTeacherInfo
 * writes it and the share action reads it.
 */
package com.galbebex.mobile.teacher.view.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.view.activity.LoginBySmsCodeActivity;
import com.galbebex.mobile.teacher.view.activity.me.CouponListActivity;
import com.galbebex.mobile.teacher.view.activity.me.FeedbackActivity;
import com.galbebex.mobile.teacher.view.activity.me.GalleryManageActivity;
import com.galbebex.mobile.teacher.view.activity.me.MyRecommendActivity;
import com.galbebex.mobile.teacher.view.activity.me.MyWalletActivity;
import com.galbebex.mobile.teacher.view.activity.me.SystemSettingActivity;
import com.galbebex.mobile.teacher.view.activity.me.TeacherInfoActivity;
import com.galbebex.mobile.teacher.view.activity.me.TeacherInfoAuditActivity;
import com.galbebex.mobile.teacher.view.activity.order.OrderListActivity;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.third.share.PlatformShare;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.TeacherSelfInfoModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyTitleView;

/**
 * 教师---我
 */
@SuppressLint("ValidFragment")
public class FragmentMe extends BaseFragment {

    /**
     * Avatar URL from the cached profile, set only by getTeacherInfo; it stays null when no
     * profile is stored, and the share action passes it on as it is.
     */
    private String headerPicture;
    @ViewInject(R.id.header)
    private HeaderOnlyTitleView header;
    // 私人设置
    @ViewInject(R.id.rlPersonSetting)
    private RelativeLayout rlPersonSetting;
    // 分享到网络
    @ViewInject(R.id.rlShareToNet)
    private RelativeLayout rlShareToNet;
    // 我的钱包
    @ViewInject(R.id.rlMyWallet)
    private RelativeLayout rlMyWallet;
    // 我的推荐
    @ViewInject(R.id.rlMyRecommend)
    private RelativeLayout rlMyRecommend;
    // 教师工作相册
    @ViewInject(R.id.rlGalleryManage)
    private RelativeLayout rlGalleryManage;
    // 意见反馈
    @ViewInject(R.id.rlFeedback)
    private RelativeLayout rlFeedback;
    // 电话号码
    @ViewInject(R.id.rlPhoneNumber)
    private RelativeLayout rlPhoneNumber;
    // 用户名
    @ViewInject(R.id.tvUserName)
    private TextView tvUserName;
    /**
     * Shows the masked mobile, or the login prompt when no mobile is stored.
     */
    @ViewInject(R.id.tvPhoneNumber)
    private TextView tvPhoneNumber;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.rlCount)
    private RelativeLayout rlCount;
    @ViewInject(R.id.ivHeader)
    private ImageView ivHeader;
    /**
     * Filled by loadWalletInfo with a "￥" prefix; it keeps its old text when the response has no
     * balance.
     */
    @ViewInject(R.id.tvMyBalance)
    private TextView tvMyBalance;
    @ViewInject(R.id.tvCoupon)
    private TextView tvCoupon;

    /**
     * Created in init and replaced on every share tap; every activity result is also forwarded to
     * it.
     */
    private PlatformShare platformShare;

    // 跳转标示位
    private int PERSON_SETTING_REQUEST_CODE = 1;
    /**
     * Request codes that let onActivityResult tell results apart; ORDER reloads the wallet for any
     * result code, while PERSON_SETTING reloads the profile only on RESULT_OK with a logged-in
     * user.
     */
    private int SYSTEM_SETTING_REQUEST_CODE = 2;
    private int ORDER = 3;
    private int WALLET_REQUEST_CODE = 4;

    @Override
    public void init() {
        // The header only needs its title set, and it takes the text from the menu_me string.
        header.setCallback(new HeaderOnlyTitleView.HeaderCallback() {

            @Override
            public void setTitle(TextView tvTitle) {

                tvTitle.setText(ResourceUtil.getStringByID(getActivity(), R.string.menu_me));

            }
        });
        // 社会化组件
        platformShare = new PlatformShare(getActivity());


    }


    /**
     * 读取本地保存的教师信息并显示头像和名字
     */
    private void getTeacherInfo() {
        // The profile is a JSON string under "teacherInfo" in the "SYSTEM_INFORMATION_TEACHER"
        // preferences; with the null default, nothing on screen changes when no profile was ever
        // saved.
        String teacherInfoJson = baseUtil

                .getStringSharedPreferences(getActivity(), "SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);
        if (!StringUtils.isEmpty(teacherInfoJson)) {
            Gson gson = new Gson();
            TeacherSelfInfoModel teacherInfo = gson.fromJson(teacherInfoJson, TeacherSelfInfoModel.class);
            headerPicture = teacherInfo.getPic();
            // 昵称与真实姓名二选一
            String name = TextUtils.isEmpty(teacherInfo.getNickName()) ? teacherInfo.getRealName() : teacherInfo
                    .getNickName();
            // The image is loaded only for a non-empty URL, so otherwise ivHeader keeps its
            // current drawable.
            if (!StringUtils.isEmpty(headerPicture)) {
                xUtil.displayImage(getActivity(), ivHeader, headerPicture, teacherInfo.getSex(), 1);
            }
            // The nickname wins unless it is empty; the real name is used as it is, so if both are
            // empty the name view shows empty text.
            tvUserName.setText(name);
        }

    }

    /**
     * Both loads run here, and onStartImpl runs the wallet load again.
     */
    @Override
    public void operation() {

        // 获取本地保存个人信息
        getTeacherInfo();
        // 获取钱包信息
        loadWalletInfo();

    }

    @Override
    protected void onInvisible() {
        // Asks the VM for a collection when the fragment becomes invisible; this is only a hint
        // and frees nothing by itself.
        System.gc();
    }

    @Override
    public void onStartImpl() {

        String mobile = baseUtil.getStringSharedPreferences(getActivity(), "SYSTEM_INFORMATION_TEACHER", "mobile", null);
        // When a mobile is stored, the selector background is removed, and it is removed even if
        // the number fails isMobile, in which case the text is left unchanged.
        if (!StringUtils.isEmpty(mobile)) {
            // 号码加密
            if (baseUtil.isMobile(mobile)) {
                // Keeps the first three digits and everything from index 7 on, so "12345678901"
                // becomes "123****8901"; this relies on isMobile having accepted a string of at
                // least 8 characters.
                mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
                tvPhoneNumber.setText(mobile);
            }
            // 文字颜色
            rlPhoneNumber.setBackgroundResource(0);
        } else {
            // With no stored mobile the row shows the login text and gets the pressable selector
            // background.
            tvPhoneNumber.setText(ResourceUtil.getStringByID(getActivity(), R.string.login));
            // 文字颜色
            rlPhoneNumber.setBackgroundResource(R.drawable.selector_background);
        }

        // 获取钱包信息
        loadWalletInfo();
    }

    @Override
    public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because the fragment framework attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Fields marked @ViewInject stay null until this injection runs on the inflated view.
        ViewUtils.inject(this, view);

        return view;
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @OnClick({2131165645, 2131165653, 2131165697, 2131165711, 2131165714, 2131165715, 2131165656, 2131165725,
            2131165722, 2131165734, 2131165647, 2131165717, 2131165719, 2131165720, 2131165728, 2131165731
    })
    public void onClick(View v) {

        // Dispatches on the clicked view's id; this handler is bound through the @OnClick id list,
        // and any id not matched here does nothing.
        switch (v.getId()) {
            case R.id.rlPersonSetting:
                // 个人设置
                Intent intent1 = new Intent(getActivity(), TeacherInfoActivity.class);
                // Started for a result so that returning with RESULT_OK reloads the avatar and
                // name.
                startActivityForResult(intent1, PERSON_SETTING_REQUEST_CODE);

                break;
            case R.id.rlMyWallet:

                // 钱包
            {
                Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                // The wallet screen gets "type" = "all" here and "onlyBalance" from the balance
                // row; both use WALLET_REQUEST_CODE.
                intent.putExtra("type", "all");
                startActivityForResult(intent, WALLET_REQUEST_CODE);
            }
            break;
            case R.id.rlShareToNet:
                // 分享到网络

                // 每次都要重置一下请求数据
                if (platformShare != null) {
                    // The previous helper is destroyed and a new one is built, so each share
                    // starts from fresh request state.
                    platformShare.onDestory();
                    platformShare = null;
                }
                // 社会化组件
                platformShare = new PlatformShare(getActivity());
                // Missing ids default to "", and together with headerPicture they go to
                // shareTeacher.
                String uid = baseUtil.getStringSharedPreferences(getActivity(), "SYSTEM_INFORMATION_TEACHER", "userid", "");
                String tid = baseUtil.getStringSharedPreferences(getActivity(), "SYSTEM_INFORMATION_TEACHER", "tid", "");
                //分享
                platformShare.shareTeacher(headerPicture, tid, uid);
                break;
            case R.id.rlMyOrder: {
                // 我的订单
                // 跳转
                Intent intentOrder = new Intent(getActivity(), OrderListActivity.class);
                // The "type" extra picks the order list view: 0 is all orders, 1 awaiting payment,
                // 2 in progress and 3 finished, following the row comments; all four use ORDER, so
                // coming back refreshes the wallet.
                intentOrder.putExtra("type", 0);
                startActivityForResult(intentOrder, ORDER);
            }
            break;
            case R.id.llOrderPay: {
                // 待付款
                // 跳转
                Intent intentPay = new Intent(getActivity(), OrderListActivity.class);
                intentPay.putExtra("type", 1);
                startActivityForResult(intentPay, ORDER);
            }
            break;
            case R.id.llOrderDoing: {
                // 进行中
                // 跳转
                Intent intentDoing = new Intent(getActivity(), OrderListActivity.class);
                intentDoing.putExtra("type", 2);
                startActivityForResult(intentDoing, ORDER);
            }
            break;
            case R.id.llOrderFinish: {
                // 已完成
                // 跳转
                Intent intentFinish = new Intent(getActivity(), OrderListActivity.class);
                intentFinish.putExtra("type", 3);
                startActivityForResult(intentFinish, ORDER);
            }
            break;
            case R.id.llMyBalance:
                //我的余额
            {
                Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                intent.putExtra("type", "onlyBalance");
                startActivityForResult(intent, WALLET_REQUEST_CODE);
            }
            break;
            case R.id.llCoupon:
                //优惠券
            {
                Intent intent = new Intent(getActivity(), CouponListActivity.class);
                // Started without a result, so returning skips onActivityResult, although
                // onStartImpl still reloads the wallet.
                startActivity(intent);
            }
            break;
            case R.id.rlMyRecommend:
                //我的推荐
            {
                Intent intent = new Intent(getActivity(), MyRecommendActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.rlFeedback:
                //意见反馈
            {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rlGalleryManage:
                //教师工作相册
            {
                Intent intent = new Intent(getActivity(), GalleryManageActivity.class);
                startActivity(intent);

            }
            break;
            case R.id.rlAuditStep:
                //审核进度
            {
                Intent intent = new Intent(getActivity(), TeacherInfoAuditActivity.class);
                startActivity(intent);

            }
            break;
            case R.id.rlSystemSetting:
                //系统设置
            {
                Intent intent = new Intent(getActivity(), SystemSettingActivity.class);
                // On RESULT_OK from this screen the login check below may send the user to the
                // login page.
                startActivityForResult(intent, SYSTEM_SETTING_REQUEST_CODE);

            }
            break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result goes to the share helper's SSO callback before the request-code checks,
        // whatever the request code.
        platformShare.ssoCallBack(requestCode, resultCode, intent);


        // The wallet is reloaded for any result code, because orders can change the balance or
        // coupons.
        if (requestCode == ORDER) {
            loadWalletInfo();
        }

        // The login check runs for RESULT_OK from any launched screen, not just from settings.
        if (resultCode == getActivity().RESULT_OK) {
            if (!baseUtil.isLogin(getActivity())) {
                // 不是登录状态
                // 跳转到登录页
                Intent intent2 = new Intent(getActivity(), LoginBySmsCodeActivity.class);
                startActivity(intent2);
                // The host activity is finished so that the back button cannot return to this page
                // without a login.
                getActivity().finish();
            } else {
                if (requestCode == PERSON_SETTING_REQUEST_CODE) {
                    // 重新设置头像等信息
                    getTeacherInfo();
                }
            }

        }

    }

    @Override
    public void onDestroy() {
        // Any xUtil loading dialog is dismissed before the fragment goes away.
        xUtil.dimissLoadingDialog();
        // Drops these view references, then asks for a collection before the base class teardown.
        ivHeader = null;
        rlPersonSetting = null;
        rlShareToNet = null;
        rlMyRecommend = null;
        rlPhoneNumber = null;
        tvPhoneNumber = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * 获取我的钱包数据
     */
    private void loadWalletInfo() {
        // POSTs to "/statistics.action" with no parameters; the callbacks update the balance and
        // coupon views, or show a toast.
        xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/statistics.action"),
                null, new XUtil.PostCallbackIA() {

                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        // The raw result is taken as a JSON string and mapped to ResultModel.
                        String jsonData = (String) responseInfo.result;
                        Gson gson = new Gson();
                        ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                        // 请求成功的提示
                        if (resultModel.getCode().equals("200")) {

                            // Only code "200" counts as success; Gson leaves the untyped datas as
                            // a StringMap, so "account" and "coupon" are read as strings.
                            StringMap data = (StringMap) resultModel.getDatas();
                            // 余额
                            String currentMoney = (String) data.get("account");
                            if (!StringUtils.isEmpty(currentMoney)) {
                                // The balance is parsed and printed as a double: "100" shows as
                                // "￥100.0" and "12.50" as "￥12.5"; a non-numeric string would
                                // throw here.
                                double currentBalance = Double.parseDouble(currentMoney);
                                tvMyBalance.setText("￥" + String.valueOf(currentBalance));
                            }
                            // 优惠券数量
                            String coupon = (String) data.get("coupon");
                            // An empty or missing coupon value leaves the previous count in place.
                            if (!StringUtils.isEmpty(coupon)) {
                                tvCoupon.setText(coupon);
                            }

                        } else {
                            // A non-200 response shows the server's content text as a message and
                            // leaves the views as they were.
                            baseUtil.makeText(getActivity(), resultModel.getContent());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On a network failure a fixed error message is shown and the balance and
                        // coupon keep their last values.
                        baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);

                    }
                });
    }


}
