/*
 * Shows one entry of a home module: a cloud game, a cloud phone entry or another item type, each
 * opened a different way. setGameId stores a ModuleItemDetail and, for a type 0 item with no
 * attached game, tries to fill it in from HomeDataManager by id. updateView then chooses the
 * strings to show and hands them to loadData, which writes the views and wires the play control.
 * fromType is read during loadData, so setFromType must be called before setGameId to change the
 * icon size. moduleTab is read only when a click happens. No view references are cached; each use
 * finds its view by id.
 */
package com.baidu.yunapp.wk.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import core.common.utils.app.AppContextProvider;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.DataPack;
import com.baidu.yunapp.wk.module.game.GameDetailActivity;
import com.baidu.yunapp.wk.module.game.HomeDataManager;
import com.baidu.yunapp.wk.module.game.HomeModuleManager;
import com.baidu.yunapp.wk.module.game.PermissionDialogManager;
import com.baidu.yunapp.wk.module.game.fragment.item.EntranceItem;
import com.baidu.yunapp.wk.module.game.model.Game;
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail;
import com.baidu.yunapp.wk.module.swan.TabMtjKt;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.repoter.WKStats;

import kotlin.text.Regex;

public class WKGameItemYView extends FrameLayout implements View.OnClickListener {

    /**
     * Holds the ordinal of a LayoutConfig.ModuleUi value and defaults to LAYOUT_TITLE. Only -1
     * changes behaviour, forcing a square icon in iconSize.
     */
    public int fromType;
    /**
     * Read only inside the click handlers, so it can be set after binding. When it is null, the
     * detail tab and the history entry are skipped.
     */
    public LayoutConfig.ModuleTab moduleTab;

    public ModuleItemDetail mGameInfo;

    public WKGameItemYView(Context context) {
        super(context);
        fromType = LayoutConfig.ModuleUi.LAYOUT_TITLE.ordinal();

        initView(context);
    }

    public WKGameItemYView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fromType= LayoutConfig.ModuleUi.LAYOUT_TITLE.ordinal();
        initView(context);
    }

    /**
     * With fromType -1, both the width and the height become the common_height dimension in
     * pixels. Otherwise the same params are set back unchanged. When the layout has no icon view,
     * nothing happens.
     */
    private void iconSize() {
        ImageView icon = (ImageView) findViewById(R.id.icon);
        ViewGroup.LayoutParams params = null;
        if (icon != null) {
            params = icon.getLayoutParams();
        }
        if (fromType == -1) {
            if (params != null) {
                params.width = (int) getResources().getDimension(R.dimen.common_height);
            }

            if (params != null) {
                params.height = (int) getResources().getDimension(R.dimen.common_height);
            }
        }

        ImageView imageView = (ImageView) findViewById(R.id.icon);
        if (imageView != null) {
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Inflates into this view and keeps no references. Every later method looks its children up by
     * id.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.game_item_index,
                this, true);


    }

    /**
     * A null logo means the localIcon resource id is loaded instead. updateView uses this for type
     * -1 items.
     */
    private void loadData(String logo,  String name, String score,
                          String brief, String tags, int localIcon) {
        iconSize();
        if (logo == null) {
            Glide.with(AppContextProvider.getAppContext())
                    .load(localIcon)
                    .placeholder(R.drawable.image_load_default_drawable)
                    .error(R.drawable.image_load_default_drawable)
                    .dontAnimate()
                    .transform(new CenterCrop(), new RoundedCorners((int) getContext()
                            .getResources()
                            .getDimension(R.dimen.cover_radius)))
                    .into((ImageView) findViewById(R.id.icon));
        } else {
            Glide.with(AppContextProvider.getAppContext())
                    .load(logo)
                    .placeholder(R.drawable.image_load_default_drawable)
                    .error(R.drawable.image_load_default_drawable)
                    .dontAnimate()
                    .transform(new CenterCrop(), new RoundedCorners((int) getContext()
                            .getResources()
                            .getDimension(R.dimen.cover_radius)))
                    .into((ImageView) findViewById(R.id.icon));
        }

        TextView nameTv = (TextView) findViewById(R.id.name);
        if (nameTv != null) {
            nameTv.setText(name);
        }

        // Both score views are hidden first, so a reused view never shows an old score.
        ImageView mIvScore = (ImageView) findViewById(R.id.iv_score);
        mIvScore.setVisibility(View.GONE);
        TextView mScore = (TextView) findViewById(R.id.score);
        mScore.setVisibility(View.GONE);
        // The inner check repeats the emptiness test, so the whole condition means non-null and
        // non-empty. For example, "" keeps both views hidden and "8.5" shows both.
        if (score != null && (score.length() > 0 ? score : null) != null) {
            mScore.setVisibility(View.VISIBLE);
            mIvScore.setVisibility(View.VISIBLE);
            mScore.setText(("" + score));
        }
        TextView mSummary = (TextView) findViewById(R.id.summary);
        mSummary.setText(brief);

        // TextUtils.isEmpty already treats null as empty, so the tag view is visible only when
        // there is text.
        if (tags != null && !TextUtils.isEmpty(tags)) {
            TextView mTags = (TextView) findViewById(R.id.tags);
            mTags.setVisibility(View.VISIBLE);
            mTags.setText(tags);
        } else {
            TextView mTags = (TextView) findViewById(R.id.tags);
            mTags.setVisibility(View.GONE);
        }
        // Clicks on mPlay go to onClick below; clicks on the rest of the card go to the listener
        // set in updateView.
        findViewById(R.id.mPlay).setOnClickListener(this);
    }


    /**
     * 绑定游戏信息
     */
    public final void setGameId(ModuleItemDetail item) {
        // A null item is stored but nothing is redrawn, so the old content stays. For a type 0
        // item with no game, the lookup result is written into the item itself, so later binds of
        // the same item skip the lookup. When the lookup finds nothing, updateView falls back to
        // the item's own fields.
        this.mGameInfo = item;
        if (item != null) {
            if (item.getType() == 0) {
                if (item.getYunGame() != null) {
                    updateView();
                } else {
                    Game.GameDetail game = HomeDataManager.INSTANCE
                            .getGameInfoFromId(item.getId());
                    if (game != null) {
                        item.setYunGame(game);
                    }
                    updateView();
                }
            } else {
                updateView();
            }
        }
    }


    /**
     * Only stores the value; it takes effect on the next setGameId.
     */
    public final void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public final void moduleTab(LayoutConfig.ModuleTab moduleTab) {
        this.moduleTab = moduleTab;
    }

    private void updateView() {
        // The item is copied into a local so the anonymous listener below captures the item bound
        // now. onClick, by contrast, reads mGameInfo when the click happens.
        ModuleItemDetail detail = mGameInfo;
        if (detail != null) {
            String logo = detail.getIcon();
            String name = detail.getName();
            String score = detail.getScore();
            String summary = detail.getBrief();
            String tags = detail.getTag();
            int type = detail.getType();
            // Type -1 drops the logo so that loadData uses the local icon. For type 0 with a game
            // attached, the game's fields replace the item's own. Any other type keeps the item's
            // fields.
            if (type != -1) {
                if (type == 0) {
                    Game.GameDetail game = detail.getYunGame();
                    if (game != null) {
                        logo = game.getLogo();
                        name = game.getName();
                        score = game.getScore();
                        summary = game.getBrief();
                        tags = game.getTags();
                        // Kotlin's Regex.replace swaps every comma, so "RPG,PvP" becomes "RPG
                        // PvP".
                        tags = new Regex(",").replace(tags, " ");
                    }
                }
            } else {
                logo = null;
            }

            loadData(logo, name, score, summary, tags, detail.getLocalIcon());

            setOnClickListener(new OnClickListener() {
                @Override
                public final  void onClick(View v) {
                    // Type -1 reports an event and opens the cloud phone entry. Type 0 opens the
                    // detail screen. Types 1 and 2 go to swanMtj and type 3 to h5Play. Any other
                    // type does nothing.
                    switch (detail.getType()) {
                        case -1:
                            MtjStatsHelper.reportEvent("search_buy_cloud_phone");
                            EntranceItem.INSTANCE.jumCloudPhone();
                            break;
                        case 0: {
                            Game.GameDetail game = detail.getYunGame();
                            // A type 0 item with no game does not open the detail screen and only
                            // calls DataPack.notYunGame.
                            if (game == null) {
                                DataPack.INSTANCE.notYunGame();
                                return;
                            }
                            Intent intent = new Intent(getContext(),
                                    GameDetailActivity.class);
                            // Unlike WKGameItemView, the extra here is the item's own id, with no
                            // lookup by package name.
                            intent.putExtra("game_id", detail.getId());
                            LayoutConfig.ModuleTab tab = moduleTab;
                            if (tab != null) {
                                // The tab is stored in LayoutConfig before startActivity is
                                // called.
                                LayoutConfig.INSTANCE.setDETAIL_TAB(tab);
                            }

                            getContext().startActivity(intent);
                        }
                        break;
                        case 1://swan
                        case 2://swan
                            TabMtjKt.swanMtj(moduleTab, detail);
                            break;
                        case 3://h5
                            TabMtjKt.h5Play(moduleTab, detail);
                            break;
                    }
                }
            });
        }
    }


    @Override
    public void onClick( View v) {
        // The cast makes no difference, because the test compares references with the mPlay view.
        if (v == (TextView) findViewById(R.id.mPlay)) {
            ModuleItemDetail detail = mGameInfo;
            if (detail != null) {
                switch (detail.getType()) {
                    case -1:
                        MtjStatsHelper.reportEvent("search_buy_cloud_phone");
                        EntranceItem.INSTANCE.jumCloudPhone();
                        break;
                    // Type 0 reports the event and plays only when a game is attached, always
                    // passing group 1 to WKStats.parseWKGameGroup. The history entry is added
                    // whenever moduleTab is set, even with no game.
                    case 0: {
                        Game.GameDetail game = detail.getYunGame();
                        if (game != null) {
                            MtjStatsHelper.reportEvent("home_menu_sort_item_play");

                            PermissionDialogManager manager = PermissionDialogManager.Companion.getInstance();
                            if (manager != null) {
                                manager.playGameY(getContext(), game.getId(), WKStats.parseWKGameGroup(1));
                            }
                        }
                        LayoutConfig.ModuleTab tab = moduleTab;
                        if (tab != null) {
                            HomeModuleManager.INSTANCE.addHistory(tab, detail);
                        }
                    }
                    break;
                    case 2:
                    case 1:
                        // mGameInfo is the same object as detail here, since both are read at
                        // click time.
                        TabMtjKt.swanMtj(moduleTab, mGameInfo);
                        break;
                    case 3:
                        TabMtjKt.h5Play(moduleTab, detail);
                        break;
                }
            }
        }
    }
}
