/*
 * Shows the name and id of the StoreInfo passed under the "store" extra in two text views.
 */
package com.garrilin.czbbbstore.store;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.model.StoreInfo;

/**
 * The details of the store given under "store".
 */
public class ShopInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info);
        // Without a "store" extra this is null and the layout's own text stays on screen.
        StoreInfo store = (StoreInfo) getIntent().getSerializableExtra("store");
        if (store != null) {
            ((TextView) findViewById(R.id.shop_name)).setText(store.getStoreName());
            ((TextView) findViewById(R.id.shop_id)).setText(store.getId());
        }
    }
}
