/*
 * Builds and shows a bottom sheet listing the apps that can receive a share. Callers configure it
 * through chained setters (listener, column count, data, type) and then call build. build fills
 * the sheet when the type is BOTTOM_SHEET_TYPE and then shows it. Tapping an app sends title,
 * description and url as plain text to that app. Facebook's package is the exception: it is passed
 * to the IShareListener with all four values.
 */
package com.privodex.quintadolagoapp.Utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privodex.quintadolagoapp.Adapters.BottomSheetShareAdapter;
import com.privodex.quintadolagoapp.R;

import java.util.List;

/**
 * This class creates a Dialog to share the page contents
 */
public class ShareDialog {

    // current tag
    private static final String TAG = "ShareDialog";

    // types of dialog
    public static final int BOTTOM_SHEET_TYPE = 0;
    public static final int DIALOG_TYPE = 1;
    private static ShareDialog instance;

    // default number of items per line
    private final int DEFAULT_ITEM_PER_LINE = 3;
    /**
     * Only BOTTOM_SHEET_TYPE fills the sheet with content in build.
     */
    private int type = BOTTOM_SHEET_TYPE;

    /**
     * Column count for the app grid; GridLayoutManager needs at least one.
     */
    private int itemPerLine = DEFAULT_ITEM_PER_LINE;

    /**
     * Set by setData and read when an app is tapped, so values set after build still apply to
     * later taps.
     */
    private String title, description, url, imageUrl;

    private Context context;
    private BottomSheetDialog dialog;
    private IShareListener shareListener;
    private LayoutInflater inflater;
    // define the listener in other class
    public interface IShareListener{
        void onFacebook(String title, String description, String imageUrl, String url);
    }
    protected ShareDialog(){
    }

    /**
     *
     * @param context Context
     */
    public ShareDialog(Context context){
        this.context = context;
        dialog = new BottomSheetDialog(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Optional; with no listener, a tap on Facebook does nothing.
     */
    public ShareDialog setShareListener(IShareListener listener){
        shareListener = listener;
        return this;
    }

    public ShareDialog setItemPerLine(int items){
        itemPerLine = items;
        return this;
    }

    /**
     * imageUrl is used only by the Facebook callback; the text share uses title, description and
     * url.
     */
    public ShareDialog setData(String title, String description, String imageUrl, String url){
        this.title = title;
        this.description = description;
        this.url = url;
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareDialog setType(int type){
        this.type = type;
        return this;
    }

    public boolean isDialogShowing(){
        return dialog.isShowing();
    }

    /**
     * Construct and show the dialog
     */
    public void build(){
        if(type == BOTTOM_SHEET_TYPE)
            createBottomSheetShare();
        Log.d(TAG, "DEBUG Share Dialog Build: " + isDialogShowing());
        dialog.show();
    }

    private void createBottomSheetShare(){
        // The adapter's click positions index this list, which is why the click handler reads the
        // package name from it.
        final List<ResolveInfo> shareApps = Utilities.getShareableApps(context);
        View dialogView = inflater.inflate(R.layout.bottom_sheet_dialog_layout, null);
        TextView titleView = dialogView.findViewById(R.id.bottomSheetTitle);
        titleView.setText(context.getString(R.string.share_string));
        // share apps to recycler
        RecyclerView recyclerView = dialogView.findViewById(R.id.bottomSheetDialogRecycler);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(context, itemPerLine);
        recyclerView.setLayoutManager(layoutManager);
        BottomSheetShareAdapter adapter = new BottomSheetShareAdapter(context, shareApps, new BottomSheetShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Facebook gets the raw fields through the listener. For any other app, title
                // "Pool", description "Open" and url "u" become the text "Pool\nOpen\nu", sent
                // only to the tapped app's package.
                if (shareApps.get(position).activityInfo.packageName.equals("com.facebook.katana")) {
                    if(shareListener != null)
                        shareListener.onFacebook(title, description, imageUrl, url);
                } else {
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
                    sharingIntent.setPackage(shareApps.get(position).activityInfo.packageName);
                    context.startActivity(sharingIntent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        dialog.setContentView(dialogView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }
}
