/*
 * Camera scanner screen: onCreate arms the barcode view for a single decode, onResume and onPause
 * start and stop the camera with the activity, and the first result is passed to
 * SFUtils.openExternalUrl before the screen finishes.
 */
package com.jalmevia.master.ui.misc;

import android.os.Bundle;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.jalmevia.master.R;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.util.SFUtils;

/**
 * Scans one code with the camera and opens what it read.
 */
public class SFQRScannerActivity extends SFBaseActivity {

    @BindView(R.id.barcodeView) DecoratedBarcodeView mBarcodeView;

    /**
     * Fires once per decodeSingle; finishing right after opening means another scan needs a new
     * launch.
     */
    final BarcodeCallback mBarcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            SFUtils.openExternalUrl(mActivity, result.getText());
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("QR Reader");
        // Decodes only one result; the callback then stops being called.
        mBarcodeView.decodeSingle(mBarcodeCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview runs only between resume and pause, so the camera is released whenever the
        // screen is not in front.
        mBarcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeView.pause();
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
