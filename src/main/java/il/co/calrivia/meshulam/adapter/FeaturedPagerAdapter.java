/*
 * Pages through featured images, one page per path. Each page loads its image from imageBaseUrl
 * joined with that path. instantiateItem creates each page, adds it to the container and returns
 * it as its own key. isViewFromObject compares that key by identity, and destroyItem removes the
 * same view.
 */
package il.co.calrivia.meshulam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base_view_pager.PagerAdapter;
import il.co.calrivia.meshulam.imageloader.ImageUtils;
import il.co.calrivia.meshulam.util.Counter;
import il.co.calrivia.meshulam.util.Log;

import java.util.List;

public class FeaturedPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> imagePaths;
    private final String imageBaseUrl;

    public FeaturedPagerAdapter(Context context, List<String> imagePaths, String imageBaseUrl) {
        Log.logBlank();
        this.context = context;
        this.imageBaseUrl = imageBaseUrl;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() { return this.imagePaths.size(); }

    /**
     * The key returned by instantiateItem is the page view itself, so identity comparison is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) { return view == object;  }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View pageView = createPageView();

        ImageView imageView = pageView.findViewById(R.id.image);

        // Each page builds its own Counter sized to the total number of images and passes it to
        // the loader.
        ImageUtils.loadImage(imageUrl(position), imageView, new Counter(imagePaths.size(),null));

        container.addView(pageView);

        return pageView;
    }

    private View createPageView() {
        return View.inflate(this.context, R.layout.fragment_main_screen_featured_pager_image, null);
    }

    /**
     * This is plain concatenation, so the separator must come from one side: a base of "x/" and a
     * path of "a.png" give "x/a.png".
     */
    private String imageUrl(int position) {
        return this.imageBaseUrl + this.imagePaths.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }
}
