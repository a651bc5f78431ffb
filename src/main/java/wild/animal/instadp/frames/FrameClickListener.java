/*
 * Receives the resource id of a frame tapped in FrameAdapter.
 */
package wild.animal.instadp.frames;

public interface FrameClickListener {
    void onFrameClick(int i);
}
