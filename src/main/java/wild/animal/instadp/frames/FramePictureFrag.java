/*
 * Fragment that only inflates fragment_frame_picture without attaching it, leaving that to the
 * fragment manager; it holds no state.
 */
package wild.animal.instadp.frames;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FramePictureFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_frame_picture, container, false);
    }
}
