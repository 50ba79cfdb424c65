/*
 * Shows the signed-in user's avatar, name and username next to a QR code that encodes the invite
 * text, with buttons to scan a code and to share an invite. onCreate fills the profile views from
 * ProfileManager, then starts a background task that renders the QR bitmap and sets it on the
 * image view, or shows an error toast when rendering returns null. Scanning goes through
 * MyQRPermissions, and permission results are forwarded to it as well. onDestroy cancels the QR
 * task if it is still running.
 */
package com.zenrimex.cyvabex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UsernameValidator;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.zxing.encoding.QrCodeUtils;
import com.cyvabex.R;

import java.util.concurrent.Executors;

public class MyQRActivity extends BaseActivity {

    @BindView(R.id.iv_invite)
    ImageView mIvInvite;
    @BindView(R.id.iv_scan)
    ImageView mIvScan;
    // 后台生成二维码
    private AsyncTask qrTask;

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_qr;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.My_qr_code);
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate, because setupViews looks up views and uses the bound
        // fields mIvScan and mIvInvite.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Only a running task is cancelled. cancel(true) interrupts the worker thread, and a
        // cancelled AsyncTask calls onCancelled instead of onPostExecute, so the image view is not
        // touched after destroy.
        if (qrTask != null && qrTask.getStatus() == AsyncTask.Status.RUNNING) {
            qrTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to MyQRPermissions so it can decide what follows the camera
        // request.
        MyQRPermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    @OnClick(R.id.iv_scan)
    void onScanQRcode() {
        // Asks for the camera permission through MyQRPermissions instead of opening the scanner
        // directly.
        MyQRPermissions.requestCamera(this);
    }

    void startScanActivity() {
        BaseActivity.openActivity(this, ScanQRActivity.class);
    }

    void showCameraRationale() {
        Permissions.showCameraRationale(this);
    }

    @OnClick(R.id.iv_invite)
    public void onInvite() {
        // Builds a share payload from the add-me and invite texts and opens the share sheet titled
        // with the Invite string; ShareParams gets the 2 and "meItem" values as they stand.
        String addMeText = ShareMessage.addMeText();
        String inviteMessage = ShareMessage.inviteText();
        ShareMessage shareMessage = new ShareMessage.Builder(addMeText, inviteMessage).build();
        ShareParams shareParams = new ShareParams.Builder(2, "meItem", shareMessage).build();
        ShareDialog.showShareSheet(this, getString(R.string.Invite), shareParams);
    }

    private void setupViews() {
        AvatarView photoViewIv = findViewById(R.id.iv_avatar);
        TextView nameTv = findViewById(R.id.tv_name);
        TextView usernameTv = findViewById(R.id.tv_cyvabex_id);
        ImageView qrCodeIv = findViewById(R.id.iv_qr_code);

        // init data
        ProfileManager profileManager = ProfileManager.getInstance(this);
        String myUid = profileManager.getUid();
        String displayName = profileManager.getDisplayName();
        String thumbnailPath = profileManager.getThumbnailUrl();
        String userName = profileManager.getUserName();
        String phoneNumber = profileManager.getPhoneNumber();

        // The username row is shown only when the validator accepts the stored username; otherwise
        // GONE removes it from the layout.
        if (UsernameValidator.getInstance().validate(this, userName, false)) {
            usernameTv.setVisibility(View.VISIBLE);
            usernameTv.setText(userName);
        } else {
            usernameTv.setVisibility(View.GONE);
        }

        // Falls back to the phone number when no display name is set; the avatar below gets the
        // same fallback, so both show the same name.
        nameTv.setText(TextUtils.isEmpty(displayName) ? phoneNumber : displayName);

        photoViewIv.setAvatar(myUid, thumbnailPath, profileManager.getHdAvatarUrl(),
                TextUtils.isEmpty(displayName) ? phoneNumber : displayName);

        ViewTintUtils.applyDefaultBackground(mIvScan);
        ViewTintUtils.applyDefaultBackground(mIvInvite);
        // Passes the already looked-up image view so the background task can fill it without
        // another lookup.
        loadQrCode(qrCodeIv);
    }

    // 加载二维码
    @SuppressLint("StaticFieldLeak")
    private void loadQrCode(final ImageView qrCodeIv) {
        // The anonymous AsyncTask holds an implicit reference to the activity, which the lint
        // suppression above acknowledges. It runs on a new cached thread pool rather than
        // AsyncTask's default serial executor, so it does not wait behind other tasks.
        qrTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // Runs on the executor thread; the returned bitmap, which may be null, reaches
                // onPostExecute on the main thread.
                return generateQrBitmap(voids);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showQrBitmap(bitmap);
            }

            // 生成二维码
            protected Bitmap generateQrBitmap(Void... voids) {
                String inviteText = ShareMessage.inviteText();
                try {
                    // The size comes from the scan_qr_size dimension in whole pixels for the
                    // current screen density.
                    int qrCodeSize = getResources().getDimensionPixelOffset(R.dimen.scan_qr_size);
                    return QrCodeUtils.createQrCode(MyQRActivity.this, inviteText, qrCodeSize, Color.WHITE, Color.BLACK);
                } catch (Exception e) {
                    // Any exception while sizing or encoding becomes a null bitmap, which
                    // showQrBitmap turns into the Unknown error toast.
                    return null;
                }
            }

            // 显示二维码
            protected void showQrBitmap(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (bitmap != null) {
                    qrCodeIv.setImageBitmap(bitmap);
                } else {
                    ToastUtils.showToast(MyQRActivity.this, R.string.Unknown_error);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Opens this screen from any Context and adds no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MyQRActivity.class));
    }

    @Override
    public String getLogTag() {
        return "MyQRActivity";
    }
}
