/*
 * Shows a full-screen dialog with the app's name and icon, two texts, and a list of ad providers
 * laid out in a FlowLayout. 32 ms after the view is created, one item view per provider is
 * inflated on an io thread. The items are then added on the main thread while a transition fades
 * out the progress bar and reveals the list. Tapping a provider opens its privacy policy URL, and
 * tapping the learn-how text opens privacyUrl, both with ACTION_VIEW. onDestroyView drops both the
 * pending post and the subscription, so neither reaches a destroyed view.
 */
package com.rennetec.consent.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennetec.R;
import com.google.ads.consent.AdProvider;
import com.nex3z.flowlayout.FlowLayout;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ProvidersDialogFragment extends AppCompatDialogFragment {

    /**
     * Duration of the reveal transition, in milliseconds.
     */
    private static final long ANIMATION_TIME = 300L;

    /**
     * Holds the provider-building subscription. It is cleared rather than disposed, so it can
     * still take new work if the view is created again.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /** Runs the delayed provider build, which onDestroyView drops if it has not run yet. */
    private final Handler handler = new Handler();
    private String privacyUrl;
    private OnBackButtonClickListener backButtonClickListener;
    /**
     * A copy made in setProviders. If it is still null when the build starts, it is replaced by an
     * empty list.
     */
    private List<AdProvider> providers;
    private String appTitle;

    private ViewGroup root;
    private ImageView appIconView;
    private TextView appTitleView;
    private TextView textInfo;
    private TextView learnInfo;
    private FlowLayout providersView;
    private TextView backBtn;
    private ProgressBar progressBar;
    private ScrollView providersRoot;

    public static ProvidersDialogFragment newInstance() {
        ProvidersDialogFragment fragment = new ProvidersDialogFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle onSavedState) {
        // Declared final so the delayed Runnable can use this view's context.
        final View view = inflater.inflate(R.layout.fmt_providers_dialog, container, false);
        findViews(view);
        initializeAppInfo(view.getContext());
        initializeTexts(view.getContext());
        // Providers are built shortly after the view is created
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initializeProviders(view.getContext());
            }
        }, 32L);
        initializeButtons();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes a build that is still running, so its subscriber never adds views to a
        // detached layout. removeCallbacksAndMessages(null) drops the delayed start if the 32 ms
        // have not passed yet.
        compositeDisposable.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void findViews(View root) {
        this.root = root.findViewById(R.id.dialog);
        appTitleView = root.findViewById(R.id.title);
        appIconView = root.findViewById(R.id.logo);
        textInfo = root.findViewById(R.id.text_first);
        learnInfo = root.findViewById(R.id.learn_how);
        providersView = root.findViewById(R.id.providers);
        providersRoot = root.findViewById(R.id.scroll_flow);
        backBtn = root.findViewById(R.id.back_button);
        progressBar = root.findViewById(R.id.progress);
    }

    private void initializeTexts(Context context) {
        String firstText = String.format(context.getString(R.string.choice_text), appTitle);
        String secondText = String.format(context.getString(R.string.learn_how), appTitle);
        textInfo.setText(firstText);
        learnInfo.setText(secondText);
    }

    /**
     * Each provider becomes one item view, built on an io thread because of subscribeOn. toList
     * gathers them all, and they are added together on the main thread. An error is only logged,
     * which leaves the progress bar showing and the list hidden.
     */
    private void initializeProviders(final Context context) {
        if(providers == null) {
            providers = new ArrayList<>();
        }

        Disposable disposable = Observable.fromIterable(providers)
                .map(new Function<AdProvider, View>() {
                    @Override
                    public View apply(final AdProvider provider) throws Exception {
                        // providersView is passed only for layout params. attachToRoot is false
                        // because the view is added later on the main thread.
                        TextView providerView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_provider, providersView, false);
                        providerView.setText(provider.getName());
                        providerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToPrivacyPolicy(provider.getPrivacyPolicyUrlString());
                            }
                        });
                        return providerView;
                    }
                })
                .subscribeOn(Schedulers.io())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<View>>() {
                    @Override
                    public void accept(List<View> views) throws Exception {
                        for (View view : views) {
                            providersView.addView(view);
                        }

                        // ChangeBounds on root animates the dialog's resize as the list appears,
                        // and Fade in MODE_OUT fades the progress bar. beginDelayedTransition must
                        // be called before the visibility changes so it can record the starting
                        // layout.
                        TransitionSet transitionSet = new TransitionSet();

                        ChangeBounds changeBounds = new ChangeBounds();
                        changeBounds.addTarget(root);
                        transitionSet.addTransition(changeBounds);

                        Fade fade = new Fade();
                        fade.setMode(Fade.MODE_OUT);
                        fade.addTarget(progressBar);
                        transitionSet.addTransition(fade);

                        transitionSet.setInterpolator(new AccelerateInterpolator());
                        transitionSet.setDuration(ANIMATION_TIME);

                        TransitionManager.beginDelayedTransition(root, transitionSet);
                        // INVISIBLE keeps the progress bar's space in the layout, unlike GONE.
                        progressBar.setVisibility(View.INVISIBLE);
                        providersRoot.setVisibility(View.VISIBLE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Timber.e(throwable);
                    }
                });

        compositeDisposable.add(disposable);
    }

    private void initializeAppInfo(Context context) {
        context = context.getApplicationContext();
        appTitle = DialogUtils.getApplicationName(context);
        appTitleView.setText(appTitle);
        appIconView.setImageBitmap(DialogUtils.getApplicationIcon(context));
    }

    /**
     * Dismisses first, then notifies the listener if one is set.
     */
    private void initializeButtons() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(backButtonClickListener != null) {
                    backButtonClickListener.onClick();
                }
            }
        });

        learnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPrivacyPolicy(privacyUrl);
            }
        });
    }

    /**
     * If no installed app can handle the Uri, startActivity throws ActivityNotFoundException.
     */
    private void goToPrivacyPolicy(String privacyPolicyUrl) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeDialog();
    }

    private void initializeDialog() {
        Window window = getDialog().getWindow();
        if(window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.7f;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public ProvidersDialogFragment setProviders(List<AdProvider> providers) {
        // Copies into a new list, so later changes to the caller's list have no effect here. A
        // null argument makes the ArrayList constructor throw NullPointerException.
        this.providers = new ArrayList<>(providers);
        return this;
    }

    public ProvidersDialogFragment setBackButtonListener(OnBackButtonClickListener backButtonListener) {
        this.backButtonClickListener = backButtonListener;
        return this;
    }

    /**
     * The URL opened when the learn-how text is tapped.
     */
    public ProvidersDialogFragment setPrivacyUrl(String url) {
        this.privacyUrl = url;
        return this;
    }

    public interface OnBackButtonClickListener {
        void onClick();
    }

}
