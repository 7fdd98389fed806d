/*
 * Lists purchasable products in a vertical RecyclerView and starts the remove-ads purchase when
 * that option is tapped. onCreate builds the list and reuses or creates a component fragment found
 * by tag. onStart injects the presenter from that fragment and attaches this view, and the
 * presenter then adds options through showPurchaseOption and marks completion through
 * setRemoveAdsDone. onStop empties the list and releases the presenter.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.adapters.PurchaseOptionsAdapter;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.NotificationComponentFragment;
import unnamed.PurchaseOptionsPresenter;
import unnamed.PurchaseOptionsView;

/**
 * Provides the set of purchasable products
 */
public class PurchaseOptionsActivity extends BaseActivity implements PurchaseOptionsView {

    @InjectView(R.id.tool_bar)
    Toolbar toolbar;
    @InjectView(R.id.purchaseList)
    RecyclerView purchaseList;

    private NotificationComponentFragment purchaseComponentFragment;
    private PurchaseOptionsAdapter.OptionClickListener optionClickListener;
    private PurchaseOptionsAdapter purchaseAdapter;

    @Inject
    public PurchaseOptionsPresenter purchasePresenter;

    @Inject
    public AllConnectApplication application;

    /**
     * The presenter is null until the first onStart injects it, so the purchase is skipped before
     * then.
     */
    private void startPurchaseFlow() {
        if (null != purchasePresenter) {
            purchasePresenter.purchaseRemoveAds(this);
        }
    }

    /**
     * Only an option whose productId matches the remove_ads_sku string starts a purchase. A null
     * option or any other product is ignored.
     */
    private void onOptionSelected(PurchaseOptionsAdapter.PurchaseOption option) {
        if (null != option) {
            if (option.productId.equals(getString(R.string.remove_ads_sku))) {
                startPurchaseFlow();
            }
        }
    }

    @Override
    public void showPurchaseOption(PurchaseOptionsAdapter.PurchaseOption option) {
        purchaseAdapter.addOption(option);
    }

    /**
     * Looks up the row by the same SKU string that onOptionSelected matches against.
     */
    @Override
    public void setRemoveAdsDone(boolean isDone) {
        purchaseAdapter.setOptionDone(getString(R.string.remove_ads_sku), isDone);
    }

    /**
     * The presenter gets the first chance at every result. Only results it reports as unhandled
     * reach the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!purchasePresenter.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase_options);
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.choose_purchase_option);

        FragmentManager fm = getSupportFragmentManager();
        // Reusing the tagged fragment keeps one component across recreation instead of adding
        // another each time.
        purchaseComponentFragment = (NotificationComponentFragment) fm.findFragmentByTag("DevicesComponentFragment");
        if (purchaseComponentFragment == null) {
            purchaseComponentFragment = NotificationComponentFragment.newInstance();
            fm.beginTransaction().add(purchaseComponentFragment, "DevicesComponentFragment").commit();
        }

        purchaseAdapter = new PurchaseOptionsAdapter();
        optionClickListener = new PurchaseOptionsAdapter.OptionClickListener() {
            @Override
            public void onOptionClicked(PurchaseOptionsAdapter.PurchaseOption option) {
                onOptionSelected(option);
            }
        };
        purchaseAdapter.setListener(optionClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        purchaseList.setLayoutManager(layoutManager);
        purchaseList.setHasFixedSize(true);
        purchaseList.setAdapter(purchaseAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Injection must happen before attachNamedView, which reads purchasePresenter.
        purchaseComponentFragment.getComponent().injectPurchaseOptionsActivity(this);
        purchasePresenter.attachNamedView(this, this.getLocalClassName());
    }

    @Override
    protected void onStop() {
        // The list is emptied so that options added through showPurchaseOption after the next
        // onStart do not pile onto the old ones.
        purchaseAdapter.clear();
        purchasePresenter.releaseResources();
        super.onStop();
    }
}
