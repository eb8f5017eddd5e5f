package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dorlavia.moviemaker.videoeditor.R;

/**
 * Second page of the home pager. Its button asks the activity to open the creations sheet, which
 * holds the Video, Audio and Image tabs.
 */
public class CreationFragment extends Fragment {

    public interface Listener {
        void showCreationSheet();
    }

    private Listener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_creation, container, false);
        LinearLayout creationButton = (LinearLayout) rootView.findViewById(R.id.btn_my_creation);
        creationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showCreationSheet();
            }
        });
        return rootView;
    }
}
