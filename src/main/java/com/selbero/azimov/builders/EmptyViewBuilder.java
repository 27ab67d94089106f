/*
 * Fluent builder that inflates the `empty_message` layout, fills in the title, subtitle, optional
 * picture and optional login button, and inserts the result as the first child of an `EmptyView`.
 * The `EmptyView` is created when the builder is constructed, so each builder owns one. Every
 * `build` call inflates and adds another child to it. The message part starts hidden.
 */
package com.selbero.azimov.builders;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

/*
    EXAMPLE OF USE:
	emptyView = new EmptyViewBuilder().picture(pic).loginEnabled(true, this).build();

 */


public class EmptyViewBuilder {

    /**
     * Title and subtitle default to empty strings rather than null when their setters are not
     * called.
     */
    private String title = "";

    private String subtitle = "";

    private Drawable picture;

    private EmptyView emptyView;

    private boolean loginEnabled;

    private FragmentActivity activity;

    public EmptyViewBuilder(){
        // Built from the application-level context returned by `Controller.getContext()`, not from
        // the activity.
        emptyView = new EmptyView(Controller.getContext());
    }


    public EmptyViewBuilder title(String title){
        this.title = title;
        return this;
    }

    public EmptyViewBuilder subtitle(String subtitle){
        this.subtitle = subtitle;
        return this;
    }

    public EmptyViewBuilder picture(Drawable picture){
        this.picture = picture;
        return this;
    }

    /**
     * The activity is what the login call receives. The button appears only if `enabled` is true
     * and the activity is non-null.
     */
    public EmptyViewBuilder loginEnabled(boolean enabled, FragmentActivity activity){
        loginEnabled = enabled;
        this.activity = activity;
        return this;
    }

    public EmptyView build() {
        LayoutInflater inflater = LayoutInflater.from(Controller.getContext());
        // `emptyView` is passed as parent only for layout parameters. With attachToRoot false, the
        // view is attached later by `addView`.
        View view = inflater.inflate(R.layout.empty_message, emptyView, false);

        View emptyMessageView = view.findViewById(R.id.empty_message);
        // The message container starts GONE, whatever its contents.
        emptyMessageView.setVisibility(View.GONE);

        TextView emptyTitleTV = (TextView) emptyMessageView.findViewById(R.id.empty_title);
        ViewUtil.setTvText(emptyTitleTV, title);

        TextView emptySubtitleTV = (TextView)  emptyMessageView.findViewById(R.id.empty_subtitle);
        ViewUtil.setTvText(emptySubtitleTV, subtitle);

        ImageView emptyPictureIV = (ImageView)emptyMessageView.findViewById(R.id.empty_picture);
        // Without a picture, the image view is removed from the layout instead of being left
        // empty.
        if (picture != null){
            emptyPictureIV.setImageDrawable(picture);
        }
        else{
            emptyPictureIV.setVisibility(View.GONE);
        }

        View loginBtn = emptyMessageView.findViewById(R.id.login_btn);
        if (loginEnabled && activity != null){
            loginBtn.setVisibility(View.VISIBLE);
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttendeeApi.getInstance().login(activity, null);
                }
            });
        }
        else{
            loginBtn.setVisibility(View.GONE);
        }

        // Index 0 puts the inflated view ahead of any children `emptyView` already has.
        emptyView.addView(0, view);

        return emptyView;

    }

}
