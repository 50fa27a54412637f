/*
 * Builds one page of the photo viewer from its arguments Bundle: path, title, caption and whether
 * the caption shows. onCreateView fills the views and asks the shared ImageLoader for the photo.
 * The photo appears at once on a cache hit, or later when a ThumbnailTask finishes.
 * setCaptionState writes the new state back into the arguments, so a page rebuilt later picks it
 * up, and it changes the live caption when one exists.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

// One page of the viewer: the photo, its title and its caption.
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_STATE = "captionState";

    /**
     * Set only by newInstance and not kept in the arguments, so it is null for a page the system
     * rebuilds.
     */
    private ImageLoader imageLoader;
    /**
     * Non-null only between onCreateView and onDestroyView; setCaptionState uses the null to tell
     * whether a view exists.
     */
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionState, ImageLoader imageLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_STATE, captionState);
        fragment.setArguments(args);
        // Kept as a field rather than an argument, because a Bundle cannot hold the loader.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        String path = args.getString(ARG_PATH);

        ((TextView) page.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        captionView = page.findViewById(R.id.caption);
        captionView.setText(args.getString(ARG_CAPTION));
        // INVISIBLE rather than GONE keeps the caption's space, so the layout does not move when
        // captions toggle.
        captionView.setVisibility(args.getBoolean(ARG_CAPTION_STATE) ? View.VISIBLE : View.INVISIBLE);

        // A page restored by the pager has no loader handed in; the app has one loader
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        ImageView photo = page.findViewById(R.id.photo);
        // The tag names the asset this view is waiting for; ThumbnailTask fills only a view whose
        // tag still equals its path.
        photo.setTag(path);
        BitmapDrawable drawable = imageLoader.getDrawable(path, new ThumbnailTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // Cleared on a cache hit, so a task still running for this path will not set the image
            // a second time.
            photo.setTag(null);
        }
        // Long-press on the photo opens the activity's context menu
        getActivity().registerForContextMenu(photo);
        return page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        captionView = null;
    }

    // Shows or hides the caption, fading when animate; before the view exists the state is kept
    // for it
    public void setCaptionState(boolean show, boolean animate) {
        // The arguments are updated even when there is no view, so the next onCreateView shows the
        // kept state.
        getArguments().putBoolean(ARG_CAPTION_STATE, show);
        if (captionView == null) {
            return;
        }
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        // Fades only when the visibility really changes, so a repeated call does not flash the
        // caption.
        if (animate && captionView.getVisibility() != visibility) {
            // Runs from 0 to 1 when showing and from 1 to 0 when hiding, over 300 ms.
            AlphaAnimation fade = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
            fade.setDuration(300);
            captionView.startAnimation(fade);
        }
        // Set after the fade starts, so the caption is left in its final state whatever the
        // animation does.
        captionView.setVisibility(visibility);
    }
}
