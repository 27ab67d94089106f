/*
 * Shows one game action's details (picture, points, label, description, visible children and count
 * badge) above a bottom bar of navigation and code-entry buttons. The action is found from the
 * serial in the fragment's Nav arguments and cached by getAction, which onViewCreated,
 * onCreateOptionsMenu and addCode all read. A typed code goes from showCodeEditBox to addCode, and
 * an Otto scan Result reaches addCode through onScanResult; both send the code with the action key
 * to GameApi.triggerAction. Navigation to child actions, rules and the leaderboard happens by
 * posting Nav objects through ReplaceInfoUtil.
 */
package com.selbero.azimov.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.model.Product;
import com.google.zxing.Result;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.fragments.BarcodeScannerDialogFragment;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.FacebookApi;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovShareActionProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class GameActionDetails_Fragment extends Azimov_F {

    /**
     * Result of getAction; it stays null until the first lookup that finds an action.
     */
    private GameAction mGameAction;

    /**
     * Dismissed by onScanResult once a scan arrives, if it is set and visible.
     */
    private BarcodeScannerDialogFragment mScannerDialogFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_game_action_details, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GameAction gameAction = getAction();
        ImageView pictureIV = (ImageView) view.findViewById(R.id.game_action_details_picture);
        ImageUtil.PopulateImageView
                .with(getActivity(), pictureIV, gameAction.getPictureUrl())
                .placeholder(ViewUtil.PLACEHOLDER_TYPE.GENERIC)
                .run();

        TextView valuePointsTV = (TextView) view.findViewById(R.id.game_action_details_value_points);

        Integer pointsValue = gameAction.getPointsValue();

        // The points line is hidden when the value is missing or not positive, or when the config
        // flag is false (it defaults to true); a value of 5 with the flag unset shows the plural
        // string chosen for 5, formatted with 5.
        if (pointsValue == null || pointsValue <= 0 || !Settings.getBoolean("CONFIG_actions_show_points_on_detail", true)) {
            valuePointsTV.setVisibility(View.GONE);
        }
        else {
            valuePointsTV.setTextColor(Theme.GetColor.with(getActivity()).res(R.color.game_action_details_value_points).getColor());
            valuePointsTV.setText(getActivity().getResources().getQuantityString(R.plurals.game_action_details_value_points, pointsValue, pointsValue));
        }

        TextView labelTV = (TextView) view.findViewById(R.id.game_action_details_label);
        labelTV.setText(gameAction.getLabel());

        TextView descTV = (TextView) view.findViewById(R.id.game_action_details_description);
        ViewUtil.setDescriptionText(gameAction.getDescription(), descTV);

        GridView childrenGV = (GridView) view.findViewById(R.id.game_action_details_children);
        // Only visible children are listed, and a null or empty list hides the grid entirely.
        ArrayList<GameAction> children = gameAction.getVisibleChildren();

        if (children != null && !children.isEmpty()) {
            childrenGV.setVisibility(View.VISIBLE);
            GameActionAdapter gameActionAdapter = new GameActionAdapter(children);
            childrenGV.setAdapter(gameActionAdapter);

            childrenGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // Takes the child at the tapped position from the adapter and opens it by
                    // posting a /game_action Nav with the child's key as serial, the same field
                    // getAction reads.
                    GameAction gameAction = (GameAction) parent.getItemAtPosition(position);
                    Nav nav = new Nav("/game_action");
                    nav.setSerial(gameAction.getKey());
                    ReplaceInfoUtil.post(nav);
                }
            });
        }
        else {
            childrenGV.setVisibility(View.GONE);
        }

        TextView countBadgeTV = (TextView) view.findViewById(R.id.game_action_details_count_badge);

        // getAction returns the cached instance here, so there is no second lookup; a null or
        // empty badge hides the view.
        String countBadge = getAction().getCountBadge();
        if (!TextUtils.isEmpty(countBadge)) {

            countBadgeTV.setText(countBadge);
            countBadgeTV.setVisibility(View.VISIBLE);
        }
        else {
            countBadgeTV.setVisibility(View.GONE);
        }

        initBottomBar(view);
    }

    /**
     * Shows and styles the bar, then adds up to three buttons in this order: rules, code entry,
     * leaderboard. Each is gated by a config flag that defaults to true, and the code-entry button
     * also needs the Product singleton's check to pass.
     */
    private void initBottomBar(final View view) {
        ViewGroup bottomBar = (ViewGroup) view.findViewById(R.id.lin_bottom_bar);
        bottomBar.setVisibility(View.VISIBLE);
        BottomBarUtil.styleBottomBar(bottomBar);

        if (Settings.getBoolean("CONFIG_actions_enable_rules", true)) {
            new BarItem
                    .BarItemBuilder(getString(R.string.game_rules), null)
                    .onClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The title is URI-encoded into the query, so a title such as "Game
                            // Rules" travels as Game%20Rules.
                            ReplaceInfoUtil.post(new Nav("/game_rules?title=" + Uri.encode(getString(R.string.game_rules))));
                        }
                    })
                    .addToBar(bottomBar)
                    .build();
        }

        if (Product.getInstance().isCalgaryStampede()) {
            if (Settings.getBoolean("CONFIG_actions_show_scan_button_on_detail", true)) {
                new BarItem
                        .BarItemBuilder(getString(R.string.game_enter_button_title), null)
                        .onClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                showCodeEditBox();
                            }
                        })
                        .addToBar(bottomBar)
                        .build();
            }
        }

        if (Settings.getBoolean("CONFIG_actions_enable_leaderboard", true)) {
            new BarItem
                    .BarItemBuilder(getString(R.string.game_leaderboard), null)
                    .onClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            ReplaceInfoUtil.post(new Nav("/leaderboard"));
                        }
                    })
                    .addToBar(bottomBar)
                    .build();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the share item is never added.
        setHasOptionsMenu(true);
    }

    /**
     * Resolves the action lazily from the Nav argument's serial through GameApi; a null lookup is
     * not cached, so a later call tries again.
     */
    private GameAction getAction() {
        if (mGameAction == null) {
            Nav nav = getNavFromArgs();
            String gameActionKey = nav.getSerial();

            mGameAction = GameApi.getInstance().getGameActionByKey(gameActionKey);
        }
        return mGameAction;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        final GameAction action = getAction();
        // The share item exists only for unlocked actions; locked ones add nothing to the menu.
        if (action.isUnlocked()) {
            inflater.inflate(R.menu.share_menu, menu);
            MenuItem item = menu.findItem(R.id.menu_item_share);
            AzimovShareActionProvider shareActionProvider = (AzimovShareActionProvider) MenuItemCompat.getActionProvider(item);
            final String message = Settings.getString("SEMANTICS_game_reward_general_share_msg", "")
                    .replace("{:label:}", action.getLabel())
                    .replace("{:INFO_event_name:}", Settings.getString("INFO_event_name"));

            shareActionProvider.setOnShareTargetSelectedListener(new AzimovShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(final AzimovShareActionProvider source, final Intent intent) {
                    boolean handled = false;
                    String packageName = intent.getComponent().getPackageName();
                    if ("com.twitter.android".equalsIgnoreCase(packageName)) {
                        getActivity().startActivity(intent);
                        handled = true;
                    }
                    else if ("com.facebook.katana".equalsIgnoreCase(packageName)) {
                        FacebookApi.getInstance().shareViaFacebook(getActivity(), action.getLabel(), "",
                                action.getDescription(), message, action.getPictureUrl());
                        handled = true;
                    }
                    return handled;
                }
            });

            // Plain-text ACTION_SEND with the message as body and the action label as subject.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, action.getLabel());
            sendIntent.setType("text/plain");

            shareActionProvider.setShareIntent(sendIntent);
        }
    }

    /**
     * Asks for a code in a dialog whose title and hint come from config strings with resource
     * fallbacks. OK passes the text, which may be empty, to addCode, and Cancel just closes the
     * dialog.
     */
    private void showCodeEditBox() {
        final EditText codeET = new EditText(getActivity());
        codeET.setHint(Settings.getString("SEMANTICS_actions_scan_method_prompt_manual_hint", R.string.game_add_manual_hint));

        new AlertDialog
                .Builder(getActivity())
                .setTitle(Settings.getString("SEMANTICS_actions_scan_method_prompt_manual_message", R.string.game_add_manual_title))
                .setView(codeET)
                .setPositiveButton(R.string.game_add_manual_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        String code = codeET.getText().toString();
                        addCode(code);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel,null)
                .create()
                .show();

    }

    /**
     * Sends the code with this action's key to GameApi as a CODE action.
     */
    private void addCode(final String code) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("key", getAction().getKey());
        data.put("code", code);

        if (!NetworkUtil.isInternetConnected(getApplicationContext())) {
            ViewUtil.displayAlertMsgOnUI(getActivity(), Settings.getString("SEMANTICS_game_action_scanner_offline_alert_message", R.string.game_add_offline));

        }

        GameApi.getInstance().triggerAction(GameActionType.CODE, data, new OnFinishResultListener<String>() {

            @Override
            public void onFinish(final Boolean success, final String userMessage) {
                // success is a nullable Boolean, and true reloads the tabs through getTabs. A
                // non-empty message is shown as info on true and as an alert otherwise, including
                // null. With no message, only an explicit false shows the generic alert, so null
                // with no message shows nothing.
                if (success != null && success) {
                    GameApi.getInstance().getTabs();
                }

                if (!TextUtils.isEmpty(userMessage)) {

                    if (success != null && success) {
                        ViewUtil.displayInfoMsgOnUI(getActivity(), userMessage);
                    }
                    else {
                        ViewUtil.displayAlertMsgOnUI(getActivity(), userMessage);
                    }
                }
                else if (success != null && !success) {
                    ViewUtil.displayGenericAlertMsgOnUI(getActivity());
                }
            }
        });
    }

    @Subscribe
    public void onScanResult(final Result result) {
        // The scanned text takes the same path as a typed code, and the scanner dialog is then
        // closed if it is showing.
        addCode(result.getText());
        if (mScannerDialogFragment != null && mScannerDialogFragment.isVisible()) {
            mScannerDialogFragment.dismiss();
        }
    }
}
