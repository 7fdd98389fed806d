/*
 * Hosts one tutorial, chosen by a TutorialType that the intent carries by name. onCreate wires the
 * pager, its dot indicator and a Done button that closes the screen. It also adds a
 * TypedComponentFragment for that type unless one already exists under its tag. On each start the
 * activity is injected from that fragment's component and attached to the presenter, which calls
 * showIcons with the pages; onStop detaches it.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.selrirex.allconnect.android.view.layouts.CirclePageIndicator;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.ComponentHolder;
import unnamed.IconListPresenter;
import unnamed.IconListView;
import unnamed.TutorialPagerAdapter;
import unnamed.TutorialPresenter;
import unnamed.TypedComponentFragment;

/**
 * Pages through the steps of one tutorial. The presenter hands over the pages when it is attached.
 */
public class TutorialActivity extends BaseActivity implements ComponentHolder, IconListView {
    /**
     * Holds the enum constant's name, which onCreate turns back into a TutorialType with valueOf.
     */
    private static final String TYPE_ARG = "TYPE_ARG";

    @Inject
    public IconListPresenter presenter;

    private TypedComponentFragment componentFragment;
    private ViewPager pager;
    private CirclePageIndicator indicator;

    public static Intent createIntent(Context context, TutorialPresenter.TutorialType type) {
        Intent intent = new Intent(context, TutorialActivity.class);
        // The value must stay a TutorialType constant name, or valueOf in onCreate throws.
        intent.putExtra(TYPE_ARG, type.name());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        pager = (ViewPager) findViewById(R.id.tutorial_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        findViewById(R.id.tutorial_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A recreated activity finds the existing fragment by tag and keeps its type; only a fresh
        // start reads TYPE_ARG.
        componentFragment = (TypedComponentFragment) fragmentManager.findFragmentByTag("TypedComponentFragment");
        if (componentFragment == null) {
            TutorialPresenter.TutorialType type = TutorialPresenter.TutorialType.valueOf(getIntent().getStringExtra(TYPE_ARG));
            componentFragment = TypedComponentFragment.newInstance(type);
            fragmentManager.beginTransaction().add(componentFragment, "TypedComponentFragment").commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Injection has to come before attach, because presenter is unset until the component
        // fills it.
        componentFragment.getComponent().injectTutorialActivity(this);
        presenter.attach(this, getLocalClassName());
    }

    @Override
    protected void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    public void showIcons(int[] drawableIconIds, int[] titles, int description) {
        // description is a string resource id used as the toolbar title; the icon and title arrays
        // go to the adapter together.
        getSupportActionBar().setTitle(description);
        pager.setAdapter(new TutorialPagerAdapter(drawableIconIds, titles));
        // Bound after the adapter is set, so the indicator's redraw counts these pages.
        indicator.setViewPager(pager);
    }

    @NonNull
    @Override
    public Object getComponent() {
        // Both ComponentHolder accessors hand out the component fragment's component.
        return componentFragment.getComponent();
    }

    @NonNull
    @Override
    public Object getComponentHolder() {
        return getComponent();
    }
}
