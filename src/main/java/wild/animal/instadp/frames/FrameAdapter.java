/*
 * Lists frame images, given as drawable resource ids, in a RecyclerView and passes the tapped
 * frame's resource id, not its position, to a FrameClickListener. Binding decodes each resource
 * and shows a tenth-size thumbnail. The click listener looks up the holder's current adapter
 * position at tap time to pick the id.
 */
package wild.animal.instadp.frames;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter {
    private ArrayList<Integer> frames;
    private FrameClickListener listener;

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        class FrameViewClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time, so the id follows the row the holder
                // now shows rather than the one it was created for.
                FrameAdapter.this.listener.onFrameClick(FrameAdapter.this.frames.get(FrameViewHolder.this.getAdapterPosition()));
            }
        }

        public FrameViewHolder(View v) {
            super(v);
            this.icon = v.findViewById(R.id.imgFrameView);
            v.setOnClickListener(new FrameViewClickListener());
        }
    }

    /**
     * The listener is passed in directly, so any object implementing FrameClickListener can
     * receive clicks, not only a Context.
     */
    public FrameAdapter(FrameClickListener listener, ArrayList<Integer> frames) {
        this.frames = frames;
        this.listener = listener;
    }

    public FrameViewHolder createHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frame_view, parent, false));
    }

    public void bindHolder(FrameViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(this.frames.get(position));
        Bitmap bitmap = BitmapFactory.decodeResource(viewHolder.itemView.getContext().getResources(), this.frames.get(position));
        // A 2000x1000 resource becomes a 200x100 thumbnail; positions 3 and 6 below keep the full
        // bitmap instead.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, (int) (bitmap.getWidth() * 0.1d), (int) (bitmap.getHeight() * 0.1d));
        if (position == 3 || position == 6) {
            thumb = bitmap;
        }
        viewHolder.icon.setImageBitmap(thumb);
    }

    @Override
    public int getItemCount() {
        return this.frames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((FrameViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
