/*
 * Renders the url of an SFModule, passed as JSON in the intent, as a square QR bitmap sized in dp,
 * with the module's display name as title; Up finishes it.
 */
package com.jalmevia.master.ui.misc;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.util.SFUtils;

/**
 * Shows the url of the module passed in EXTRA_MODULE as a QR code.
 */
public class SFQRCodeActivity extends SFBaseActivity {

    @BindView(R.id.qrCodeImageView) ImageView mQRCodeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Parsed with a plain Gson; the extra is required because both the title and the url come
        // from it.
        SFModule module = new Gson().fromJson(getIntent().getStringExtra("EXTRA_MODULE"), SFModule.class);
        getSupportActionBar().setTitle(module.getDisplayName());
        // 250 dp converted to pixels for this screen's density and used for both width and height.
        int size = SFUtils.dp2px(mContext, 250);
        try {
            // On a WriterException the trace is printed and the image view stays empty.
            mQRCodeImageView.setImageBitmap(new BarcodeEncoder().encodeBitmap(module.getUrl(), BarcodeFormat.QR_CODE, size, size));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
