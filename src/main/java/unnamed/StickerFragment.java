/*
 * Fragment that shows one sticker category as a three-column grid. onCreate reads the tab index
 * string and the serialized tab list from its arguments. onCreateView then inflates the layout and
 * calls setupGrid. setupGrid parses tabId to pick the category and passes that category's ids to a
 * StickerAdapter, or an empty list when the ids are null.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.moviemaker.videoeditor.R;

import java.util.ArrayList;

public class StickerFragment extends Fragment {
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    ArrayList<TabData> tabs;
    String tabId;
    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sticker_fragment,container,false);
        setupGrid();

        return rootView;
    }
    public void setupGrid() {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.gridSticker);
        layoutManager = new GridLayoutManager(getActivity(),3);
        recyclerView.setLayoutManager(layoutManager);
        // tabId must parse as an index into tabs. Without arguments tabs is null, and a
        // non-numeric id throws NumberFormatException. A folder category has no resource ids, so
        // its grid is empty.
        ArrayList<Integer> stickerIds = tabs.get(Integer.parseInt(tabId)).getStickerIds();
        // A null id list is replaced by an empty one so the adapter's getItemCount, which calls
        // size, does not fail.
        StickerAdapter stickerAdaptor = new StickerAdapter(getActivity(),stickerIds == null ? new ArrayList<Integer>() : stickerIds,tabId,tabs);
        recyclerView.setAdapter(stickerAdaptor);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so tabId and tabs are set by the time setupGrid reads
        // them.
        if (getArguments()!=null){
            tabId = getArguments().getString("id");
            tabs = (ArrayList<TabData>)getArguments().getSerializable("mylist");
        }

    }
}
