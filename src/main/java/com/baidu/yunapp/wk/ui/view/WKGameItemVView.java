/*
 * A vertical game tile showing the logo, a shortened name and a play button for one module item.
 * setGameInfo stores the item and tab and, for type 0, resolves a missing yun game through
 * HomeDataManager. updateView then loads the logo and name and installs a whole-tile click
 * listener. The item type picks the action for both a tile click and the play button: type 0 opens
 * details or starts play through PermissionDialogManager, type 3 goes to h5Play, types 1 and 2 go
 * to swanMtj, and any other type does nothing.
 */
package com.baidu.yunapp.wk.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.baidu.yunapp.wk.module.game.model.Game;
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail;
import com.baidu.yunapp.wk.module.swan.TabMtjKt;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.repoter.WKStats;

public final class WKGameItemVView extends FrameLayout implements View.OnClickListener {
    /**
     * Read by the play button handler at click time, so a null value makes that button do nothing.
     */
    public ModuleItemDetail mGameInfo;
    public LayoutConfig.ModuleTab moduleTab;

    public WKGameItemVView(Context context) {
        super(context);
        initView(context);
    }

    public WKGameItemVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Child views are not cached; every later access finds them by id in this inflated layout.
     */
    private final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.game_item_vertical, this, true);
    }

    /**
     * Glide loads with the application context, so the request is not tied to this view's
     * activity. The same drawable serves as placeholder and error image, and the logo is
     * center-cropped before its corners are rounded by cover_radius.
     */
    private final void loadData(String logoUrl, String name) {
        Glide.with(AppContextProvider.getAppContext())
                .load(logoUrl)
                .placeholder(R.drawable.image_load_default_drawable)
                .error(R.drawable.image_load_default_drawable)
                .dontAnimate()
                .transform(new CenterCrop(), new RoundedCorners((int) getContext().getResources().getDimension(R.dimen.cover_radius)))
                .into((ImageView) findViewById(R.id.mLogo));
        // Routes the play button to this view's onClick, which recognises it by id.
        findViewById(R.id.mPlayBtn).setOnClickListener(this);
        // A null name clears the name text and returns.
        if(name == null) {
            ((TextView)findViewById(R.id.mName)).setText(null);
            return;
        }
        // Names over five characters are cut: a seven-character name keeps its first five
        // characters followed by "...".
        if(name.length() > 5) {
            ((TextView)findViewById(R.id.mName)).setText(name.substring(0, 5) + "...");
        } else {
            ((TextView)findViewById(R.id.mName)).setText(name);
        }
    }

    /**
     * Uses the item's own icon and name, unless the item is type 0 with a yun game, whose logo and
     * name take over.
     */
    private final void updateView() {
        ModuleItemDetail mGameInfo = this.mGameInfo;
        if (mGameInfo != null) {
            String logoUrl = mGameInfo.getIcon();
            String name = mGameInfo.getName();
            if(mGameInfo.getType() == 0) {
                Game.GameDetail gameInfo = mGameInfo.getYunGame();
                if (gameInfo != null) {
                    logoUrl = gameInfo.getLogo();
                    name = gameInfo.getName();
                }
            }

            loadData(logoUrl, name);
            // The listener captures this item, so only a later updateView changes what a tile
            // click acts on. moduleTab is still read from the field when clicked.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (mGameInfo.getType()){
                        case 3:
                            TabMtjKt.h5Play(moduleTab, mGameInfo);
                            break;
                        case 0:
                            // A type 0 item that never resolved a yun game cannot open details.
                            if (mGameInfo.getYunGame()== null) {
                                DataPack.INSTANCE.notYunGame();
                                return;
                            }
                            Intent intent = new Intent(getContext(), GameDetailActivity.class);
                            intent.putExtra("game_id", mGameInfo.getId());
                            LayoutConfig.ModuleTab tab = WKGameItemVView.this.moduleTab;
                            // DETAIL_TAB is only updated when a tab is set; otherwise it keeps its
                            // previous value.
                            if (tab != null) {
                                LayoutConfig.INSTANCE.setDETAIL_TAB(tab);
                            }
                            getContext().startActivity(intent);
                            break;
                        case 1:
                        case 2:
                            TabMtjKt.swanMtj(moduleTab, mGameInfo);

                    }
                }
            });
        }

    }

    /**
     * Responds only to the play button; tile clicks go through the listener set in updateView.
     */
    public void onClick(View v) {
        if(v == findViewById(R.id.mPlayBtn)){
            ModuleItemDetail mGameInfo = this.mGameInfo;
            if (mGameInfo != null) {
                switch (mGameInfo.getType()){
                    case 0:
                        Game.GameDetail gameInfo = mGameInfo.getYunGame();
                        if (gameInfo != null) {
                            MtjStatsHelper.reportEvent("home_menu_sort_item_play");
                            PermissionDialogManager instance = PermissionDialogManager.Companion.getInstance();
                            if (instance != null) {
                                // The play event is reported before launching, and nothing
                                // launches when no PermissionDialogManager instance is available.
                                instance.playGameY(getContext(), gameInfo.getId(), WKStats.parseWKGameGroup(1));
                            }
                        }

                        // History is recorded for any type 0 item when a tab is set, even if the
                        // item had no yun game to play.
                        LayoutConfig.ModuleTab tab = this.moduleTab;
                        if (tab != null) {
                            HomeModuleManager.INSTANCE.addHistory(tab, mGameInfo);
                        }
                        break;
                    case 3:
                        TabMtjKt.h5Play(moduleTab, mGameInfo);
                        break;
                    case 1:
                    case 2:
                        TabMtjKt.swanMtj(moduleTab, mGameInfo);
                        break;

                }

            }
        }
    }

    /**
     * A type 0 item without a yun game is looked up by id, and the result is stored on the item so
     * later binds skip the lookup. If the lookup fails, the tile is still bound to the item's own
     * icon and name.
     */
    public final void setGameInfo(ModuleItemDetail gameInfo, LayoutConfig.ModuleTab moduleTab) {
        this.moduleTab = moduleTab;
        this.mGameInfo = gameInfo;
        if (gameInfo != null) {

            // Only type 0 items need a yun game, so other types bind straight away.
            if(gameInfo.getType() != 0) {
                updateView();
            } else {
                if (gameInfo.getYunGame()== null) {
                    HomeDataManager dataManager = HomeDataManager.INSTANCE;
                    int id = gameInfo.getId();
                    Game.GameDetail yunGame = dataManager.getGameInfoFromId(id);
                    if (yunGame != null) {
                        gameInfo.setYunGame(yunGame);
                    }
                    updateView();
                    return;
                }

                updateView();
            }
        }
    }
}
