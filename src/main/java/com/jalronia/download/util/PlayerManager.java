/*
 * Maps a saved integer index to a video player kernel and lets the user switch it. The index is
 * stored in shared preferences under MediaPlayerIndex, read with 1 as the default: 0 is
 * MediaPlayer, 1 Ijk, 2 Exo, 3 Ksy, and 4 APlayer, which has no factory and is launched by its own
 * screen. The chooser marks the current kernel. For indices 0 to 3 it writes the new factory into
 * the video view config by reflection and saves the index only after that write succeeds.
 */
package com.jalronia.download.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * 选择播放器内核
 */
public class PlayerManager {

    //根据保存的索引获取播放器工厂
    public static xyz.doikki.videoplayer.player.PlayerFactory getPlayerFactory() {
        int index = getPlayerIndex();
        if (index == 0) {//默认播放器
            return xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory.create();
        }
        if (index == 1) {//IjkPlayer
            return xyz.doikki.videoplayer.ijk.IjkPlayerFactory.create();
        }
        if (index == 2) {//Exo
            return xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory.create();
        }
        if (index == 3) {//KSYPlayer
            return xyz.doikki.videoplayer.ksy.KsyPlayerFactory.create();
        }
        // Any other stored value, including 4, gets the Ijk factory here.
        return xyz.doikki.videoplayer.ijk.IjkPlayerFactory.create();
    }

    /**
     * The name comes from the factory class rather than from the index, so a stored 7 reports
     * IjkPlayer here while getPlayerIndexName reports unknown.
     */
    public static String getPlayerName() {
        int index = getPlayerIndex();
        if (index == 4) {
            return "APlayer";
        }
        xyz.doikki.videoplayer.player.PlayerFactory playerFactory = getPlayerFactory();
        if (playerFactory instanceof xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory) {
            return "ExoPlayer";
        } else if (playerFactory instanceof xyz.doikki.videoplayer.ijk.IjkPlayerFactory) {
            return "IjkPlayer";
        } else if (playerFactory instanceof xyz.doikki.videoplayer.ksy.KsyPlayerFactory) {
            return "KsyPlayer";
        } else if (playerFactory instanceof xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory) {
            return "MediaPlayer";
        } else {
            return "unknown";
        }
    }

    public static int getPlayerIndex() {
        // The stored value is cast to int; savePlayerIndex writes it under the same key.
        return (int) SpUtils.get("MediaPlayerIndex", 1);
    }

    public static String getPlayerIndexName() {
        String name;
        int index = getPlayerIndex();
        if (index == 4) {
            name = "APlayer";
        } else if (index == 3) {
            name = "KsyPlayer";
        } else if (index == 2) {
            name = "ExoPlayer";
        } else if (index == 1) {
            name = "IjkPlayer";
        } else if (index == 0) {
            name = "MediaPlayer";
        } else {
            name = "unknown";
        }
        return name;
    }

    /**
     * Called after the chooser dialog is dismissed. The chosen label keeps the in-use suffix when
     * the current kernel is picked again.
     */
    public interface PlayerChooseListener {
        void onPlayerChosen(String player);

        void onPlayerChooseFailed();
    }

    //弹出播放器内核选择
    public static void showPlayerChooser(final Context context, final PlayerChooseListener listener) {
        try {
            // The display labels get a suffix for the current kernel, while playerKeys keeps the
            // plain names for the comparisons in the click handler.
            final String[] choices = {"MediaPlayer", "IjkPlayer", "ExoPlayer", "KsyPlayer", "APlayer"};

            final String[] playerKeys = {"MediaPlayer", "IjkPlayer", "ExoPlayer", "KsyPlayer", "APlayer"};
            // Array positions equal the saved indices, so the checked item follows the current
            // kernel.
            int actChoice = 0;

            String playerName = getPlayerName();
            if (playerName.equals("APlayer")) {
                actChoice = 4;
                choices[4] = choices[4] + "(使用中)";
            }

            if (playerName.equals("KsyPlayer")) {
                actChoice = 3;
                choices[3] = choices[3] + "(使用中)";

            }

            if (playerName.equals("ExoPlayer")) {
                actChoice = 2;
                choices[2] = choices[2] + "(使用中)";

            }

            if (playerName.equals("IjkPlayer")) {
                actChoice = 1;
                choices[1] = choices[1] + "(使用中)";
            }

            if (playerName.equals("MediaPlayer")) {
                actChoice = 0;
                choices[0] = choices[0] + "(使用中)";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("切换播放器内核")
                    .setSingleChoiceItems(choices, actChoice, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int action) {
                    dialog.dismiss();
                    // APlayer has no factory, so only its index is saved.
                    if (action == 4) {
                        savePlayerIndex(action);
                        listener.onPlayerChosen(choices[action]);
                        return;
                    }
                    xyz.doikki.videoplayer.player.PlayerFactory playerFactory = null;
                    if (playerKeys[action].equals("KsyPlayer"))
                        playerFactory = xyz.doikki.videoplayer.ksy.KsyPlayerFactory.create();
                    if (playerKeys[action].equals("ExoPlayer"))
                        playerFactory = xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory.create();
                    if (playerKeys[action].equals("IjkPlayer"))
                        playerFactory = xyz.doikki.videoplayer.ijk.IjkPlayerFactory.create();
                    if (playerKeys[action].equals("MediaPlayer"))
                        playerFactory = xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory.create();
                    if (playerFactory != null) {
                        xyz.doikki.videoplayer.player.VideoViewConfig playerFactoryHolder = xyz.doikki.videoplayer.player.VideoViewManager.getConfig();
                        // If the reflective write fails, the listener hears of the failure and the
                        // saved index stays unchanged.
                        try {
                            // 通过反射替换当前使用的播放器工厂
                            Field field = playerFactoryHolder.getClass().getDeclaredField("mPlayerFactory");
                            field.setAccessible(true);
                            field.set(playerFactoryHolder, playerFactory);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onPlayerChooseFailed();
                            return;
                        }
                        savePlayerIndex(action);
                        listener.onPlayerChosen(choices[action]);
                    } else {
                        listener.onPlayerChooseFailed();
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            // An error while building the dialog is only printed, and the listener is not called.
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever SpUtils.put reports for the write.
     */
    public static boolean savePlayerIndex(int playerIndex) {
        return SpUtils.put("MediaPlayerIndex", playerIndex);
    }

}
