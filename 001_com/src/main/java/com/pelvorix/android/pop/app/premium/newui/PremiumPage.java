package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;

import app.core.PremiumManager;

/**
 * The premium page: the crown, the store's products as SKU cards and the pay button. A user who
 * is already premium has nothing to buy, so the page closes.
 */
public class PremiumPage extends ESActivity {

    public static void start(Context context, String from) {
        Intent intent = new Intent(context, PremiumPage.class).putExtra("from", from);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_page);
        PremiumSkusView skusView = findViewById(R.id.premium_skus);
        skusView.setSkus(PremiumManager.getInstance().getProducts());
        PremiumPayButton payButton = findViewById(R.id.premium_pay);
        payButton.setOnClickListener(v -> PremiumManager.getInstance().showLoggedInToast(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PremiumManager.getInstance().isPremium()) {
            finish();
        }
    }
}
