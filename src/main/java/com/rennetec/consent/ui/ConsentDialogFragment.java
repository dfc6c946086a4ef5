/*
 * Shows a full-screen consent dialog with the app's name and icon, a text whose second sentence
 * links to the providers dialog, and three choice buttons. Callers set it up through chained
 * setters before showing it, and onCreateView then maps the stored button order to texts and
 * listeners. Each button runs its listener and then dismisses the dialog; a button whose type has
 * no listener is hidden. Pressing back acts as the personalized choice. The setup lives only in
 * fields, and the argument Bundle stays empty.
 */
package com.rennetec.consent.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetec.RenneTec;
import com.rennetec.R;

import java.util.ArrayList;
import java.util.List;

public class ConsentDialogFragment extends AppCompatDialogFragment {

    /**
     * Button type codes used by setOrder, getButtonText and getButtonListener.
     */
    public static final int PERSONALIZED = 1;
    public static final int NON_PERSONALIZED = 2;
    public static final int PAY = 3;

    private OnButtonClickListener personalizedListener;
    private OnButtonClickListener nonPersonalizedListener;
    private OnButtonClickListener payButtonListener;
    private List<Integer> btnsOrder;
    /**
     * Kept as text because it is formatted into the learn-how sentence.
     */
    private String providersNumber;
    private String appTitle;

    private TextView appTitleView;
    private ImageView appIconView;
    private TextView secondLine;
    private TextView firstBtn;
    private TextView secondBtn;
    private TextView thirdBtn;

    public static ConsentDialogFragment newInstance() {
        ConsentDialogFragment fragment = new ConsentDialogFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle onSavedState) {
        View view = inflater.inflate(R.layout.fmt_consent_dialog, container, false);
        findViews(view);
        initializeAppInfo(view.getContext());
        initializeTexts(view.getContext());
        initializeButtons();
        return view;
    }

    /**
     * Reads indexes 0 to 2. Both setOrder and the default order hold exactly three entries, so
     * those indexes exist.
     */
    private void initializeButtons() {
        if (btnsOrder == null) {
            btnsOrder = getDefaultBtnsOrder();
        }
        final Integer[] order = new Integer[btnsOrder.size()];
        btnsOrder.toArray(order);

        firstBtn.setText(getButtonText(order[0]));
        final OnButtonClickListener firstListener = getButtonListener(order[0]);
        if (firstListener != null) {
            firstBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstListener.onClick();
                    // The listener runs before dismiss, so the choice is handled before the dialog
                    // goes away.
                    dismiss();
                }
            });
        } else {
            // GONE also removes the space. For example, with no pay listener the pay button
            // disappears from the layout.
            firstBtn.setVisibility(View.GONE);
        }

        secondBtn.setText(getButtonText(order[1]));
        final OnButtonClickListener secondListener = getButtonListener(order[1]);
        if (secondListener != null) {
            secondBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    secondListener.onClick();
                    dismiss();
                }
            });
        } else {
            secondBtn.setVisibility(View.GONE);
        }

        thirdBtn.setText(getButtonText(order[2]));
        final OnButtonClickListener thirdListener = getButtonListener(order[2]);
        if (thirdListener != null) {
            thirdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    thirdListener.onClick();
                    dismiss();
                }
            });
        } else {
            thirdBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a string resource id for each known type and -1 for any other.
     */
    private int getButtonText(int type) {
        switch (type) {
            case PERSONALIZED:
                return R.string.ok_btn;
            case NON_PERSONALIZED:
                return R.string.no_btn;
            case PAY:
                return R.string.pay_btn;
            default:
                return -1;
        }
    }

    private OnButtonClickListener getButtonListener(int type) {
        switch (type) {
            case PERSONALIZED:
                return personalizedListener;
            case NON_PERSONALIZED:
                return nonPersonalizedListener;
            case PAY:
                return payButtonListener;
            default:
                return null;
        }
    }

    private void findViews(View root) {
        appTitleView = root.findViewById(R.id.title);
        appIconView = root.findViewById(R.id.logo);
        secondLine = root.findViewById(R.id.text_second);
        firstBtn = root.findViewById(R.id.first_button);
        secondBtn = root.findViewById(R.id.second_button);
        thirdBtn = root.findViewById(R.id.third_button);
    }

    /**
     * Joins the second line and the learn-how line with one space, then makes only the learn-how
     * part a link. Example: a 20-character secondText and a 30-character thirdText give a
     * 51-character string, and the span covers 21 to 51, skipping the space.
     */
    private void initializeTexts(Context context) {
        String secondText = String.format(context.getString(R.string.second_line_text), appTitle);
        String thirdText = String.format(context.getString(R.string.learn_how_line_text), appTitle, providersNumber);
        String linkText = secondText + " " + thirdText;

        Spannable coloredText = initializeProvidersLink(linkText, secondText.length() + 1, linkText.length(), context);
        secondLine.setText(coloredText);
        // ClickableSpan only receives taps with LinkMovementMethod set. The transparent highlight
        // hides the colored background that would otherwise flash on tap.
        secondLine.setMovementMethod(LinkMovementMethod.getInstance());
        secondLine.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Must run before initializeTexts, which formats appTitle. The name and icon are read through
     * the application context.
     */
    private void initializeAppInfo(Context context) {
        context = context.getApplicationContext();
        appTitle = DialogUtils.getApplicationName(context);
        appTitleView.setText(appTitle);
        appIconView.setImageBitmap(DialogUtils.getApplicationIcon(context));
    }

    private Spannable initializeProvidersLink(String text, int start, int end, final Context context) {
        Spannable coloredText = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The providers dialog is opened through this fragment's manager, on top of this
                // dialog, which stays open.
                RenneTec.goToProvidersDialog(getFragmentManager());
            }
        };
        coloredText.setSpan(clickableSpan, start, end, 0);

        int color = context.getResources().getColor(R.color.primary);
        coloredText.setSpan(new ForegroundColorSpan(color), start, end, 0);

        return coloredText;
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeDialog();
    }

    /**
     * Stretches the window to full width and height, dims what is behind it by 0.7, and clears the
     * window background so only the inflated layout is drawn.
     */
    private void initializeDialog() {
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.7f;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public ConsentDialogFragment setPersonalizedButtonListener(OnButtonClickListener listener) {
        this.personalizedListener = listener;
        return this;
    }

    public ConsentDialogFragment setNonPersonalizedButtonListener(OnButtonClickListener listener) {
        this.nonPersonalizedListener = listener;
        return this;
    }

    public ConsentDialogFragment setProvidersNumber(int providersNumber) {
        this.providersNumber = String.valueOf(providersNumber);
        return this;
    }

    public ConsentDialogFragment setPayButtonListener(OnButtonClickListener payButtonListener) {
        this.payButtonListener = payButtonListener;
        return this;
    }

    /**
     * Replaces any earlier order. The size check always passes after three adds, and duplicates
     * are not rejected: (PAY, PAY, PAY) would show the pay button three times.
     */
    public ConsentDialogFragment setOrder(int first, int second, int third) {
        btnsOrder = new ArrayList<>();
        btnsOrder.add(first);
        btnsOrder.add(second);
        btnsOrder.add(third);
        if(btnsOrder.size() != 3) {
            throw new RuntimeException("Invalid order's size");
        }
        return this;
    }

    private List<Integer> getDefaultBtnsOrder() {
        List<Integer> list = new ArrayList<>();
        list.add(PERSONALIZED);
        list.add(NON_PERSONALIZED);
        list.add(PAY);
        return list;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back records the personalized choice when that listener is set, then always dismisses.
        return new AppCompatDialog(getContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                if(personalizedListener != null) {
                    personalizedListener.onClick();
                }
                ConsentDialogFragment.this.dismiss();
            }
        };
    }

    public interface OnButtonClickListener {
        void onClick();
    }

}
