/*
 * Shows a fixed row of three books, each slot with a cover, name and author, and each opening its
 * book's detail page when tapped. channelType is 0 by default; any nonzero value swaps the header
 * icon and hides the three left icons, and the value picks which statistics event a tap reports.
 * bind and setBookList both store the list and fill the slots through the getters, which return an
 * empty string for a missing slot or a null entry. Lists shorter than three therefore leave the
 * later slots blank. onClick maps the tapped layout to index 0, 1 or 2 and reads the same stored
 * list.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;

public class IndexLimitFreeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView cover1;
    private ImageView cover2;
    private ImageView cover3;
    private ImageView freeIcon;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView editorView;
    private TextView type1View;
    private TextView type2View;
    private TextView type3View;
    private ImageView iconLeft1;
    private ImageView iconLeft2;
    private ImageView iconLeft3;
    private RelativeLayout itemLayout1;
    private RelativeLayout itemLayout2;
    private RelativeLayout itemLayout3;
    private List<BookItem> bookList;
    int screenWidth;
    private View rootView;
    private Activity activity;
    /**
     * Fixed at construction. onClick logs events for 0 to 4; any other value logs nothing but
     * still opens the book.
     */
    private int channelType = 0;

    public IndexLimitFreeViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        rootView = itemView;
        screenWidth = PathConfig.get(activity).getScreenWidth();
        initViews();
    }

    public IndexLimitFreeViewHolder(Activity activity, View itemView, int channelType) {
        super(itemView);
        this.activity = activity;
        rootView = itemView;
        this.channelType = channelType;
        screenWidth = PathConfig.get(activity).getScreenWidth();
        initViews();
    }

    private void initViews() {
        cover1 = (ImageView) rootView.findViewById(R.id.iv_index_limit_free_1);
        cover2 = (ImageView) rootView.findViewById(R.id.iv_index_limit_free_2);
        cover3 = (ImageView) rootView.findViewById(R.id.iv_index_limit_free_3);
        iconLeft1 = (ImageView) rootView.findViewById(R.id.icon_left1);
        iconLeft2 = (ImageView) rootView.findViewById(R.id.icon_left2);
        iconLeft3 = (ImageView) rootView.findViewById(R.id.icon_left3);
        freeIcon = (ImageView) rootView.findViewById(R.id.tv_index_free);
        title1 = (TextView) rootView.findViewById(R.id.textView1);
        title2 = (TextView) rootView.findViewById(R.id.textView2);
        title3 = (TextView) rootView.findViewById(R.id.textView3);

        editorView = (TextView) rootView.findViewById(R.id.tv_editor);
        type1View = (TextView) rootView.findViewById(R.id.tv_type1);
        type2View = (TextView) rootView.findViewById(R.id.tv_type2);
        type3View = (TextView) rootView.findViewById(R.id.tv_type3);
        itemLayout1 = (RelativeLayout) rootView.findViewById(R.id.iv_index_lay1);
        itemLayout2 = (RelativeLayout) rootView.findViewById(R.id.iv_index_lay2);
        itemLayout3 = (RelativeLayout) rootView.findViewById(R.id.iv_index_lay3);
        itemLayout1.setOnClickListener(this);
        itemLayout2.setOnClickListener(this);
        itemLayout3.setOnClickListener(this);

        // Same cover sizing as the other rows: a quarter of the screen width, and a height of
        // (width / 3) * 4 in integer steps.
        int itemWidth = screenWidth / 4;
        int itemHeight = itemWidth / 3 * 4;
        ViewGroup.LayoutParams params1 = cover1.getLayoutParams();
        params1.width = itemWidth;
        params1.height = itemHeight;

        ViewGroup.LayoutParams params2 = cover2.getLayoutParams();
        params2.width = itemWidth;
        params2.height = itemHeight;

        ViewGroup.LayoutParams params3 = cover3.getLayoutParams();
        params3.width = itemWidth;
        params3.height = itemHeight;

        cover1.setLayoutParams(params1);
        cover2.setLayoutParams(params2);
        cover3.setLayoutParams(params3);

        // Applied once at construction. bind later overwrites the header text with the section
        // title, so only the icon changes last.
        if (channelType != 0) {
            editorView.setText(R.string.channel_editor);
            freeIcon.setImageResource(R.drawable.icon_channel_editor);
            iconLeft1.setVisibility(View.GONE);
            iconLeft2.setVisibility(View.GONE);
            iconLeft3.setVisibility(View.GONE);
        }
    }

    public void bind(BoutiqueBook boutiqueBook) {
        editorView.setText(boutiqueBook.title);
        bookList = boutiqueBook.list;
        // A null or empty list leaves the three slots with their previous content.
        if (bookList != null && bookList.size() > 0) {
            title1.setText(getBookName(0));
            title2.setText(getBookName(1));
            title3.setText(getBookName(2));
            type1View.setText(getAuthor(0));
            type2View.setText(getAuthor(1));
            type3View.setText(getAuthor(2));
            Glide.with(activity).load(getCoverUrl(0)).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(cover1);
            Glide.with(activity).load(getCoverUrl(1)).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(cover2);
            Glide.with(activity).load(getCoverUrl(2)).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(cover3);
        }
    }

    public void setBookList(List<BookItem> bookList) {
        this.bookList = bookList;
        // Unlike bind, this keeps the header text. A null list is stored as is, so later taps open
        // nothing.
        if (this.bookList != null && this.bookList.size() > 0) {
            title1.setText(getBookName(0));
            title2.setText(getBookName(1));
            title3.setText(getBookName(2));
            type1View.setText(getAuthor(0));
            type2View.setText(getAuthor(1));
            type3View.setText(getAuthor(2));
            Glide.with(activity).load(getCoverUrl(0)).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(cover1);
            Glide.with(activity).load(getCoverUrl(1)).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(cover2);
            Glide.with(activity).load(getCoverUrl(2)).centerCrop().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(cover3);
        }

    }

    private String getCoverUrl(int pos) {
        String url = "";
        // Callers must check that bookList is not null. An index past the end or a null entry
        // yields "" rather than an exception.
        if (bookList.size() > pos && bookList.get(pos) != null) {
            url = bookList.get(pos).Webface;
        }
        return url;
    }

    private String getBookName(int pos) {
        String name = "";
        if (bookList.size() > pos && bookList.get(pos) != null) {
            name = bookList.get(pos).BookName;
        }
        return name;
    }

    private String getAuthor(int pos) {
        String author = "";
        // Same bounds and null-entry rule as getCoverUrl, with the author as the result.
        if (bookList.size() > pos) {
            BookItem book = bookList.get(pos);
            if (book != null) {
                author = book.Author;
            }

        }
        return author;
    }

    @Override
    public void onClick(View v) {
        int curId = v.getId();
        // Index 0 is the default, so the first slot needs no assignment in the switch.
        int pos = 0;
        switch (curId) {
            case R.id.iv_index_lay1:
                if (channelType == 1) {
                    StatisticsUtil.onEvent(activity, "click_male_editorrecommend", "first");
                } else if (channelType == 2) {
                    StatisticsUtil.onEvent(activity, "click_female_editorrecommend", "first");
                } else if (channelType == 3) {
                    StatisticsUtil.onEvent(activity, "click_total_all_book");
                } else if (channelType == 4) {
                    StatisticsUtil.onEvent(activity, "click_total_publish_book");
                } else if (channelType == 0) {
                    StatisticsUtil.onEvent(activity, "click_time_limited_free", "first");
                }
                break;
            case R.id.iv_index_lay2:
                if (channelType == 1) {
                    StatisticsUtil.onEvent(activity, "click_male_editorrecommend", "second");
                } else if (channelType == 2) {
                    StatisticsUtil.onEvent(activity, "click_female_editorrecommend", "second");
                } else if (channelType == 3) {
                    StatisticsUtil.onEvent(activity, "click_total_all_book");
                } else if (channelType == 4) {
                    StatisticsUtil.onEvent(activity, "click_total_publish_book");
                } else if (channelType == 0) {
                    StatisticsUtil.onEvent(activity, "click_time_limited_free", "second");
                }
                pos = 1;
                break;
            case R.id.iv_index_lay3:
                if (channelType == 1) {
                    StatisticsUtil.onEvent(activity, "click_male_editorrecommend", "third");
                } else if (channelType == 2) {
                    StatisticsUtil.onEvent(activity, "click_female_editorrecommend", "third");
                } else if (channelType == 3) {
                    StatisticsUtil.onEvent(activity, "click_total_all_book");
                } else if (channelType == 4) {
                    StatisticsUtil.onEvent(activity, "click_total_publish_book");
                } else if (channelType == 0) {
                    StatisticsUtil.onEvent(activity, "click_time_limited_free", "third");
                }
                pos = 2;
                break;
        }
        // Tapping the third slot with only two books still logs the event but opens nothing.
        if (bookList != null && bookList.size() > pos) {
            BookItem book = bookList.get(pos);
            if (book != null) {
                Intent intent = new Intent();
                intent.putExtra("bookInfo", book);
                intent.setClass(activity, BookDetailActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        }
    }

}
