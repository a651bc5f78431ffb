/*
 * Shows a fixed array of ShareItem entries as icon-and-name rows in a RecyclerView and reports
 * taps on an icon to the hosting Context. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which forward to createHolder and bindHolder. Binding stores the row position
 * as the icon's tag, and the icon's click listener reads that tag back and passes it to
 * onItemClick.
 */
package wild.animal.instadp.frames;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AdToolsAdapter extends RecyclerView.Adapter {
    Context context;
    OnAppClickListener listener;
    private ShareItem[] items;

    public interface OnAppClickListener {
        void onItemClick(int position);
    }

    public class AdToolsViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;

        class IconClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // The tag is the position written by the latest bindHolder, so a recycled holder
                // reports the row it currently shows.
                AdToolsAdapter.this.listener.onItemClick((Integer) view.getTag());
            }
        }

        public AdToolsViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.ivAppIcon);
            this.nameView = itemView.findViewById(R.id.tvAppName);
            this.icon.setOnClickListener(new IconClickListener());
        }
    }

    public AdToolsAdapter(Context context, ShareItem[] items) {
        this.items = items;
        // The Context must implement OnAppClickListener, or this cast throws ClassCastException
        // when the adapter is built.
        this.listener = (OnAppClickListener) context;
        this.context = context;
    }

    public AdToolsViewHolder createHolder(ViewGroup parent, int viewType) {
        return new AdToolsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ad_tools, parent, false));
    }

    public void bindHolder(AdToolsViewHolder viewHolder, int position) {
        viewHolder.icon.setTag(position);
        viewHolder.nameView.setText(this.items[position].getName());
        viewHolder.icon.setImageResource(this.items[position].getIcon());
    }

    @Override
    public int getItemCount() {
        return this.items.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((AdToolsViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
