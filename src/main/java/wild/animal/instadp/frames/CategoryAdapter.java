/*
 * Lists category images, given as drawable resource ids, in a RecyclerView and reports which one
 * was tapped to the hosting Context. Binding decodes each resource, shrinks it to a tenth of its
 * size and tags the row with its id. A row click maps that id back to a list index with indexOf
 * before calling onCategoryClick.
 */
package wild.animal.instadp.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {
    Context context;
    private ArrayList<Integer> categories;
    OnCategoryClickListener listener;

    public interface OnCategoryClickListener {
        void onCategoryClick(int i);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        class ItemViewClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                Log.d("mydebug", "onBindViewHolder: " + CategoryAdapter.this.categories.indexOf(view.getTag()));
                // indexOf returns the first index holding the tagged id, so if the list repeats an
                // id, a tap on a later copy reports the earlier index.
                CategoryAdapter.this.listener.onCategoryClick(CategoryAdapter.this.categories.indexOf(view.getTag()));
            }
        }

        public CategoryViewHolder(View v) {
            super(v);
            this.icon = v.findViewById(R.id.ivCategoryImage);
            v.setOnClickListener(new ItemViewClickListener());
        }
    }

    public CategoryAdapter(Context context, ArrayList<Integer> categories) {
        this.categories = categories;
        // Throws ClassCastException unless the Context implements OnCategoryClickListener.
        this.listener = (OnCategoryClickListener) context;
        this.context = context;
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_layout, parent, false));
    }

    public void bindHolder(CategoryViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(this.categories.get(position));
        Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), this.categories.get(position));
        // Each side is cut to 10 percent and truncated, so a 1080x1920 resource gives a 108x192
        // thumbnail.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, (int) (bitmap.getWidth() * 0.1d), (int) (bitmap.getHeight() * 0.1d));
        // Rows at positions 3 and 6 show the full decoded bitmap instead of the thumbnail.
        if (position == 3 || position == 6) {
            thumb = bitmap;
        }
        viewHolder.icon.setImageBitmap(thumb);
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((CategoryViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
