/*
 * Builds two kinds of confirmation dialog from static helpers and reports the user's choice
 * through a DialogListener. create shows a plain AlertDialog with positive and negative buttons.
 * gameDialog shows a full-screen custom layout with a title, message, close button and both
 * buttons. It also loads the game's thumbnail asynchronously from the bitmap cache and makes a tap
 * on it report a title click. No state is kept on the instance; each call builds and shows a new
 * dialog.
 */
package com.soltavik.games.libraries.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavik.games.R;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.cache.BitmapsCache;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.ui.UIConfig;
import com.soltavik.games.listener.DialogListener;

import java.lang.ref.SoftReference;

public class ConfirmDialog extends DialogFragment {

    /**
     * AlertDialog buttons dismiss the dialog on their own, so these handlers only forward to the
     * listener; with a null listener the buttons just close it.
     */
    public static void create(final DialogListener listener, Activity activity, String title, String message, String positiveButton, String negativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
            }
        });
        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void gameDialog(final DialogListener listener, final Activity activity, final Game game, String title, String message, String positiveButton, String negativeButton) {
        final Dialog dialog = new Dialog(activity);


        // Window features must be requested before setContentView installs the content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_game_activity);
        // The transparent background and match-parent size let the custom layout draw its own
        // frame across the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back is acted on only at key release and only if the event was not canceled, so one
        // press cancels once; every other key returns false and gets default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });
        if(game != null) {
            // The game goes to the cache as a SoftReference. The thumbnail gets its image and
            // click handler only when a non-null bitmap arrives, so until then tapping it does
            // nothing.
            YoobApplication.cacheManagement.bitmapsCache.getOrCreateGameThumb(new SoftReference<Game>(game), UIConfig.getInstance().getRegularImageSize(), new BitmapsCache.BitmapCacheListener() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if(bitmap != null){
                        ImageView image = dialog.findViewById(R.id.thumb);
                        image.setImageBitmap(bitmap);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The dialog is dismissed before the listener is told, and the
                                    // empty catch swallows an exception from either call so it
                                    // does not leave the click handler.
                                    dialog.dismiss();
                                    if (listener != null) {
                                        listener.onTitleClicked();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }

                // Nothing is done while loading; this code sets no placeholder.
                @Override
                public void onLoading() {

                }
            });}

        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);


        // The close button only dismisses and tells the listener nothing, as with the back key.
        dialog.findViewById(R.id.x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPositiveButtonClicked();
                    }
                } catch (Exception e) {
                }
            }
        });
        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNegativeButtonClicked();
                    }
                } catch (Exception e) {
                }
            }
        });
        // Shown once every view is bound; the thumbnail may still be loading and is filled in
        // later by the cache callback.
        dialog.show();
    }
}
