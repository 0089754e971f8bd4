/*
 * Binds a list of FlowerItem entries to FlowerVH rows and keeps a selection in step across all
 * rows. Each bind gives the holder a wrapper listener. The wrapper forwards deletes and selections
 * to the listener given at construction. On a selection it also rewrites every item's selected
 * flag and then redraws all rows.
 */
package com.norsalor.camera.watermask.rv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norsalor.camera.R;

import java.util.ArrayList;
import java.util.List;

public class FlowerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FlowerItem> items = new ArrayList<>();
    private Context context;
    EditItemSelListener listener;

    public FlowerAdapter(Context context, List<FlowerItem> items, EditItemSelListener listener) {
        this.context = context;
        // The adapter keeps the caller's list object itself, so changes the caller makes to that
        // list show up here after a notify call.
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        FlowerItem flowerItem = items.get(i);
        ((FlowerVH) viewHolder).bind(flowerItem, new EditItemSelListener() {
            @Override
            public void deleFlower() {
                super.deleFlower();
                if (listener != null) {
                    listener.deleFlower();
                }
            }

            @Override
            public void selView(FlowerItem model) {
                super.selView(model);
                if (listener != null) {
                    listener.selView(model);
                }
                // Items are matched by type, not by identity: every item that shares the chosen
                // type is marked selected, so two items of type 2 would both be selected.
                for (FlowerItem item : items) {
                    if (item.getType() == model.getType()) {
                        item.setSel(true);
                    } else {
                        item.setSel(false);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_flower_tl_text_rv, viewGroup, false);
        return new FlowerVH(view);
    }
}
