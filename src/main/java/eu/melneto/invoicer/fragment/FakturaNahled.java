/*
 * Shows an invoice as a list of page bitmaps in one ImageView. When the fragment's menu becomes
 * visible, page is reset to 0 and init fetches the list from drawFakturaBitmapPages for the id in
 * the intent extra "idf", then shows the first entry. After that, vertical swipes on the image
 * move page through the list. bmps and page are shared by the touch listener, imgChange and init.
 * The DatabaseEngine is opened in onActivityCreated and closed in onDestroy.
 */
package eu.melneto.invoicer.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;

import java.util.List;

public class FakturaNahled extends Fragment {
    DatabaseEngine db;
    long id;
    ImageView pdfView;
    /**
     * Null until init runs, then replaced each time the menu becomes visible.
     */
    List<Bitmap> bmps;
    public static String IDfaktury = "idf";
    /**
     * axisPos is the Y position at touch-down, and page is the index of the page shown.
     */
    int axisPos = 0;
    int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        Intent intent = getActivity().getIntent();
        // Stays -1 when the extra is missing and is passed unchanged to drawFakturaBitmapPages.
        id = intent.getLongExtra(IDfaktury, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        return inflater.inflate(R.layout.fragment_faktura_nahled, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Found through the activity, which works only once this fragment's view is attached.
        pdfView = (ImageView) getActivity().findViewById(R.id.activity_draw_pdfView);
        db = new DatabaseEngine(this.getActivity());

        // vertical swipe pages through the rendered invoice pages
        pdfView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Y is measured in pixels from the view's top edge.
                        axisPos = (int) event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // Dragging down more than 250 px goes back a page, and dragging up more
                        // than 250 px goes forward. page stays within 0..size-1, and at either end
                        // the same page is redrawn.
                        if (event.getY() - axisPos > 250) {

                            if (page > 0) {
                                page--;
                            }

                            imgChange(page);
                        }

                        // For example, touching down at 800 and lifting at 500 gives -300, so the
                        // next page is shown.
                        if (event.getY() - axisPos < -250) {

                            if (page < bmps.size() - 1) {
                                page++;
                            }

                            imgChange(page);
                        }
                        break;

                }

                // Returning true for every event, ACTION_DOWN included, keeps the view receiving
                // the gesture up to ACTION_UP.
                return true;
            }
        });
    }

    private void imgChange(int page) {
        // page must be a valid index into bmps.
        pdfView.setImageBitmap(bmps.get(page));
    }

    private void init() {

        bmps = db.drawFakturaBitmapPages(id);
        imgChange(page);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the engine opened in onActivityCreated.
        db.close();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        if (visible) {
            if (db != null) {
                // Starting at page 0 keeps the index inside the new list even if the fresh one has
                // fewer pages.
                page = 0;
                init();
            }
        }
    }
}
