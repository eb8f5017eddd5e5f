/*
 * Inflates the home page and forwards a tap on its edit button to the hosting activity.
 */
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
 * First page of the home pager. Its button asks the activity to open the edit-tools sheet.
 */
public class HomeFragment extends Fragment {

    public interface Listener {
        void showEditSheet();
    }

    private Listener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to implement Listener; any other host throws
        // ClassCastException on attach, which runs before onCreateView, so listener is set
        // whenever the button can be tapped.
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        LinearLayout editButton = (LinearLayout) rootView.findViewById(R.id.btn_edit_video);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showEditSheet();
            }
        });
        return rootView;
    }
}
