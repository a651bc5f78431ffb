/*
 * Shows one row per ToolType and takes each row's name and icon from arrays that line up by
 * position with ToolType.values(). Each holder's click listener reads the row's adapter position.
 * For the Favorite tool it flips isFavorite and rebinds that row before telling the listener, so
 * the icon change and the host's toggle happen in the same tap. The adapter extends the raw
 * RecyclerView.Adapter, so the framework callbacks cast to ToolViewHolder and delegate to
 * createHolder and bindHolder.
 */
package wild.animal.instadp.frames.tools;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import wild.animal.instadp.frames.R;

/**
 * Lists the editor's tools with icon and name. A tap reports that row's ToolType to the host. The
 * Favorite row shows isFavorite and flips it on each tap, as the host toggles the favorite.
 */
public class ToolAdapter extends RecyclerView.Adapter {
    /**
     * Called on every tap without a null check, so the constructor must be given a listener.
     */
    OnToolClickListener listener;
    private boolean isFavorite;
    /**
     * tools, names and icons are read with the same index, so a new ToolType needs a name and an
     * icon at its ordinal, or binding runs past the end of the shorter array.
     */
    private ToolType[] tools = ToolType.values();
    private String[] names = {"Camera", "Gallery", "Frame", "Favorite", "Share"};
    private int[] icons = {R.drawable.ic_camera, R.drawable.ic_gallery, R.drawable.ic_frame,
            R.drawable.ic_favorite_off, R.drawable.ic_share};

    public interface OnToolClickListener {
        void onToolSelected(ToolType toolType);
    }

    public class ToolViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;

        class ToolClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                int position = ToolViewHolder.this.getAdapterPosition();
                if (ToolAdapter.this.tools[position] == ToolType.FAVORITE) {
                    // The flag flips before notifyItemChanged so the rebind shows the new icon:
                    // starting from false, one tap binds ic_favorite_on and the next binds
                    // ic_favorite_off.
                    ToolAdapter.this.isFavorite = !ToolAdapter.this.isFavorite;
                    ToolAdapter.this.notifyItemChanged(position);
                }
                ToolAdapter.this.listener.onToolSelected(ToolAdapter.this.tools[position]);
            }
        }

        public ToolViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.imgToolIcon);
            this.nameView = itemView.findViewById(R.id.txtTool);
            itemView.setOnClickListener(new ToolClickListener());
        }
    }

    public ToolAdapter(OnToolClickListener listener, boolean isFavorite) {
        this.listener = listener;
        this.isFavorite = isFavorite;
    }

    public ToolViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ToolViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tools, parent, false));
    }

    public void bindHolder(ToolViewHolder viewHolder, int position) {
        viewHolder.nameView.setText(this.names[position]);
        // Only the Favorite row swaps its icon, and only while the flag is set; every other case
        // uses the icons entry at the same position.
        if (this.tools[position] == ToolType.FAVORITE && this.isFavorite) {
            viewHolder.icon.setImageResource(R.drawable.ic_favorite_on);
        } else {
            viewHolder.icon.setImageResource(this.icons[position]);
        }
    }

    @Override
    public int getItemCount() {
        return this.tools.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever returns ToolViewHolder instances
        // through createHolder.
        bindHolder((ToolViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
