/*
 * Lists font asset paths and draws each row's text in its own font, loaded from the app assets.
 * Every row shares the adapter as its click listener. The font path is stored as the row's tag at
 * bind time and read back on a click, then handed to the OnFontClickListener if one is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.moviemaker.videoeditor.R;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener  {

    /**
     * Asset paths, one per row, indexed by position. The caller's array is used as given.
     */
    private String[] fonts;
    private OnFontClickListener listener = null;
    private Context context;

    public interface OnFontClickListener {
        void onItemClick(View view, String font);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFont((FontViewHolder) holder, position);
    }

    public FontAdapter(String[] fonts, Context context) {
        this.fonts = fonts;
        this.context = context;
    }

    /**
     * The adapter's single listener is attached once when the row is created. Because the tag is
     * refreshed on each bind, a recycled row still reports its current font.
     */
    public FontViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font ,parent, false);

        FontViewHolder holder = new FontViewHolder(view);

        view.setOnClickListener(this);

        return holder;
    }

    public void bindFont(FontViewHolder holder, int position) {

        // A new typeface is built from the asset on every bind. Typeface.createFromAsset throws if
        // the path does not exist in the assets.
        holder.fontName.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
        // The tag is the only link between a row and its font path when the row is clicked.
        holder.itemView.setTag(fonts[position]);
    }

    @Override
    public void onClick(View view) {
        if(listener != null){

            // With no listener set, clicks are ignored.
            this.listener.onItemClick(view, (String) view.getTag());
        }
    }

    public void setOnFontClickListener(OnFontClickListener listener){

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.fonts.length;
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder{

        public TextView fontName;

        public FontViewHolder(View itemView) {
            super(itemView);
            fontName = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
