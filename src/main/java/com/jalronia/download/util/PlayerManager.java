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
    public static com.dueeeke.videoplayer.player.e_2 getPlayerFactory() {
        // Index 4 (APlayer) has no factory here, so it falls through to the IjkPlayer default,
        // just like any unknown index.
        int index = getPlayerIndex();
        if (index == 0) {//默认播放器
            return com.dueeeke.videoplayer.player.c_2.b();
        }
        if (index == 1) {//IjkPlayer
            return com.dueeeke.videoplayer.ijk.b.b();
        }
        if (index == 2) {//Exo
            return com.dueeeke.videoplayer.exo.b.b();
        }
        if (index == 3) {//KSYPlayer
            return com.dueeeke.videoplayer.ksy.a.b();
        }
        return com.dueeeke.videoplayer.ijk.b.b();
    }

    public static String getPlayerName() {
        int index = getPlayerIndex();
        // Index 4 must be tested before getPlayerFactory(). Otherwise the fallback factory would
        // make APlayer report as "IjkPlayer".
        if (index == 4) {
            return "APlayer";
        }
        com.dueeeke.videoplayer.player.e_2 playerFactory = getPlayerFactory();
        if (playerFactory instanceof com.dueeeke.videoplayer.exo.b) {
            return "ExoPlayer";
        } else if (playerFactory instanceof com.dueeeke.videoplayer.ijk.b) {
            return "IjkPlayer";
        } else if (playerFactory instanceof com.dueeeke.videoplayer.ksy.a) {
            return "KsyPlayer";
        } else {
            return "unknown";
        }
    }

    public static int getPlayerIndex() {
        // The index is stored under "MediaPlayerIndex" and defaults to 1 (IjkPlayer) when nothing
        // is saved. The cast expects the stored value to be an int.
        return (int) SpUtils.get("MediaPlayerIndex", 1);
    }

    /**
     * This reads the raw index, so an out-of-range value gives "unknown" here. getPlayerName()
     * reports "IjkPlayer" for that same value through the fallback factory.
     */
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

    public interface PlayerChooseListener {
        void onPlayerChosen(String player);

        void onPlayerChooseFailed();
    }

    //弹出播放器内核选择
    public static void showPlayerChooser(final Context context, final PlayerChooseListener listener) {
        try {
            // choices gets "(使用中)" appended for display, so name lookups use playerKeys, which
            // keeps the bare names. Both arrays must stay in the order of the stored indices 0 to
            // 4.
            final String[] choices = {"MediaPlayer", "IjkPlayer", "ExoPlayer", "KsyPlayer", "APlayer"};

            final String[] playerKeys = {"MediaPlayer", "IjkPlayer", "ExoPlayer", "KsyPlayer", "APlayer"};
            // If the current name matches none of the keys, nothing is marked and the first item
            // is preselected.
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
                    // The dialog is dismissed first, so it closes whatever the chosen item leads
                    // to.
                    dialog.dismiss();
                    // APlayer is only saved, not installed as a factory. startPlayer() routes
                    // index 4 to its own activity.
                    if (action == 4) {
                        savePlayerIndex(action);
                        listener.onPlayerChosen(choices[action]);
                        return;
                    }
                    com.dueeeke.videoplayer.player.e_2 playerFactory = null;
                    if (playerKeys[action].equals("KsyPlayer"))
                        playerFactory = com.dueeeke.videoplayer.ksy.a.b();
                    if (playerKeys[action].equals("ExoPlayer"))
                        playerFactory = com.dueeeke.videoplayer.exo.b.b();
                    if (playerKeys[action].equals("IjkPlayer"))
                        playerFactory = com.dueeeke.videoplayer.ijk.b.b();
                    if (playerKeys[action].equals("MediaPlayer"))
                        playerFactory = com.dueeeke.videoplayer.player.c_2.b();
                    if (playerFactory != null) {
                        // The field is looked up by its exact name "mPlayerFactory".
                        // getDeclaredField searches only the runtime class itself, not its
                        // superclasses, so a rename or a move into a superclass ends in the catch
                        // below.
                        com.dueeeke.videoplayer.player.g_2 playerFactoryHolder = com.dueeeke.videoplayer.player.h_2.a();
                        try {
                            // 通过反射替换当前使用的播放器工厂
                            Field field = playerFactoryHolder.getClass().getDeclaredField("mPlayerFactory");
                            field.setAccessible(true);
                            field.set(playerFactoryHolder, playerFactory);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onPlayerChooseFailed();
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
            e.printStackTrace();
        }
    }

    public static boolean savePlayerIndex(int playerIndex) {
        return SpUtils.put("MediaPlayerIndex", playerIndex);
    }

}
