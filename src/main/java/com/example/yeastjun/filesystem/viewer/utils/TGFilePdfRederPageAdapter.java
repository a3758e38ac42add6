/*
 * Shows a PDF in a RecyclerView, one row per entry in the titles list, and fills each row with a
 * bitmap that the TGPdfManager singleton renders on demand for the same position. The titles only
 * set the item count, so they must line up with the pages of the PDF already loaded into
 * TGPdfManager. That load has to happen before binding, or rows get a null bitmap.
 * currentFillModel picks the scale type applied at each bind, and taps report the bound position
 * to the registered listener.
 */
package com.example.yeastjun.filesystem.viewer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TGFilePdfRederPageAdapter extends RecyclerView.Adapter<TGFilePdfRederPageAdapter.ViewPagerViewHolder> {
    public static final int FillModelFull = 0;
    public static final int FillModelCenterInside = 1;

    /**
     * Read only during onBindViewHolder, so after changing it the adapter must be notified before
     * existing rows pick up the new scale type.
     */
    public int currentFillModel = FillModelFull;

    /**
     * The constructor copies the caller's entries in, so later changes to the caller's list do not
     * change the item count.
     */
    private List<TGBaseItem> titles = new ArrayList<>();


    private Context context;

    public TGFilePdfRederPageAdapter(@NonNull List<TGBaseItem> titles, Context context) {

        this.context = context;
        this.titles.clear();
        this.titles.addAll(titles);
    }

    @NonNull
    @Override
    public TGFilePdfRederPageAdapter.ViewPagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file_pdf_reader, parent, false);
        return new TGFilePdfRederPageAdapter.ViewPagerViewHolder(view);
    }



    class ViewPagerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item_layout;
        ImageView imageView;

        // 在绑定的时候设置正在显示的索引位置
        Integer position = 0;
        public ViewPagerViewHolder(@NonNull View itemView) {
            super(itemView);


            this.item_layout = itemView.findViewById(R.id.item_layout);
            this.imageView = itemView.findViewById(R.id.imageView);

            this.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null)
                    {
                        // Reads the position stored at the latest bind of this holder, not the one
                        // current when the listener was attached.
                        mOnItemClickLitener.onItemClick(view, TGFilePdfRederPageAdapter.ViewPagerViewHolder.this.position);
                    }
                }
            });
        }

    }

    @Override
    public void onBindViewHolder(@NonNull TGFilePdfRederPageAdapter.ViewPagerViewHolder holder, int position) {

        holder.position = position;


        // FIT_XY stretches the page bitmap to the view bounds regardless of aspect ratio;
        // CENTER_INSIDE keeps the ratio and only shrinks the page to fit.
        if (currentFillModel == FillModelFull) {
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }



        TGPdfManager tgPdfManager = TGPdfManager.share();
        // Rendering runs synchronously on every bind and returns a new bitmap sized to the screen
        // width, so scrolling back to a page renders it again.
        Bitmap bitmap = tgPdfManager.fetchPictureBy(position, this.context);
        holder.imageView.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }


    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
