/*
 * Drives background music and sound effects through ScriptResourceApi and runs a two-phase volume
 * crossfade between tracks. playChannel performs the immediate actions (play, stop all, replay)
 * and records the current track. queueMusic stores a pending track and fade parameters, which
 * updateFades advances on each call: the first phase ramps the main volume down to pendingVolume
 * and switches to the queued track, and the second ramps it back to fadeTarget. playState holds a
 * single flag value, and refreshPlayState moves it between values as the music status changes,
 * while isMusicBlocked gates the entry points.
 */
package valneRen.game;

import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import valneRen.SceneManager;

public class MusicPlayer {
    public static final String BATTLEFIELD2_MUSIC = "battlefield2.mp3";
    public static final String CHOOSE_MUSIC_B = "choose.mp3";
    public static final String CHOOSE_SOUND_C = "choose.mav";
    public static final String CHOOSE_SOUND_D = "choose.mav";
    public static final String CHOOSE_SOUND_E = "choose.mav";
    public static final String CHOOSE_MUSIC_F = "choose.mp3";
    public static final String MENU_MUSIC = "menu.mid";
    public static final String CHOOSE_MUSIC_H = "choose.mp3";
    public static final String CHOOSE_MUSIC_I = "choose.mp3";
    public static final String CHOOSE_MUSIC_J = "choose.mp3";
    public static final String CHOOSE_MUSIC_K = "choose.mp3";
    public static final String CHOOSE_MUSIC_L = "choose.mp3";
    public static final String CHOOSE_MUSIC_M = "choose.mp3";
    public static final String CHOOSE_MUSIC_N = "choose.mp3";
    public static final String CHOOSE_MUSIC_O = "choose.mp3";
    public static final String CHOOSE_MUSIC_P = "choose.mp3";
    public static final String ATTACK_SOUND_1 = "Attack1.mp3";
    public static final String ATTACK_SOUND_2 = "Attack2.mp3";
    public static final String ATTACK_SOUND_3 = "Attack3.mp3";
    public static final String ATTACK_SOUND_4 = "Attack4.mp3";
    public static final String ATTACK_SOUND_5 = "Attack5.mp3";
    public static final String CHOOSE_MUSIC_V = "choose.mp3";
    public static final String CHOOSE_MUSIC_W = "choose.mp3";
    public static final String CHOOSE_MUSIC_X = "choose.mp3";
    public static final String CHOOSE_MUSIC_Y = "choose.mp3";
    public static final String CHOOSE_MUSIC_Z = "choose.mp3";
    public static final int CHANNEL_MAIN = 0;
    public static final String CHOOSE_MUSIC_AA = "choose.mp3";
    public static final String CHOOSE_MUSIC_AB = "choose.mp3";
    public static final String CHOOSE_MUSIC_AC = "choose.mp3";
    public static final String CHOOSE_MUSIC_AD = "choose.mp3";
    public static final String CHOOSE_MUSIC_AE = "choose.mp3";
    public static final String CHOOSE_MUSIC_AF = "choose.mp3";
    public static final String CHOOSE_MUSIC_AG = "choose.mp3";
    public static final String CHOOSE_MUSIC_AH = "choose.mp3";
    public static final String CHOOSE_MUSIC_AI = "choose.mp3";
    public static final String CHOOSE_MUSIC_AJ = "choose.mp3";
    public static final String CHOOSE_MUSIC_AK = "choose.mp3";
    public static final String CHOOSE_MUSIC_AL = "choose.mp3";
    public static final String CHOOSE_MUSIC_AM = "choose.mp3";
    public static final String CHOOSE_MUSIC_AN = "choose.mp3";
    public static final String CHOOSE_MUSIC_AO = "choose.mp3";
    public static final String CHOOSE_MUSIC_AP = "choose.mp3";
    public static final String CHOOSE_MUSIC_AQ = "choose.mp3";
    public static final String CHOOSE_MUSIC_AR = "choose.mp3";
    public static final String CHOOSE_MUSIC_AS = "choose.mp3";
    public static final int CHANNEL_EFFECT = 1;
    public static final int CHANNEL_NONE = 0;
    public static final int CHANNEL_ALT = 1;
    public static final int CHANNEL_THIRD = 2;
    public static final String LOGIN_MUSIC = "login.mp3";
    public static final String MAP1_MUSIC = "map1.mp3";
    public static final String MAP2_MUSIC = "map2.mp3";
    public static final String BATTLEFIELD1_MUSIC = "battlefield1.mp3";
    /**
     * Holds exactly one of the flag values below at a time, because every write assigns a whole
     * value instead of combining bits; the bit tests elsewhere therefore behave as equality
     * checks.
     */
    public static byte playState = 0;
    public static byte STATE_IDLE = 0;
    public static byte FLAG_PAUSED = 8;
    public static byte FLAG_MAP = 1;
    public static byte FLAG_BATTLE = 2;
    public static byte FLAG_MUTED = 4;
    public static byte FLAG_LOCKED = 16;
    private static String currentMusic = null;
    /**
     * Channel argument handed to playMusic; it is replaced by the index argument after each
     * action-1 play.
     */
    private static byte currentChannel = -1;
    /**
     * First fade phase: the volume to reach before the track switch (pendingVolume) and that
     * phase's length in milliseconds (targetVolume). Both are -1 when no phase is pending.
     */
    public static int pendingVolume = -1;
    public static int targetVolume = -1;
    /**
     * Second fade phase: the final volume and its length in milliseconds, both reset to -1 when
     * the phase completes.
     */
    public static int fadeTarget = -1;
    public static int fadeDuration = -1;
    public static boolean fadeInProgress;
    public static boolean fadeOutProgress;
    public static long fadeStartTime;
    public static long fadeStartVolume;
    public static String queuedMusic = null;
    public static byte queuedChannel = -1;

    public static byte getPlayState() {
        return playState;
    }

    public static int getVolume(int channel) {
        return channel == CHANNEL_MAIN ? ScriptResourceApi.getMusicVolume()
                : ScriptResourceApi.getEffectVolume();
    }

    /**
     * Clamps the volume to 0..100 before applying it, so 130 becomes 100 and -5 becomes 0. The
     * fade formulas rely on this when they overshoot past their end time.
     */
    public static void setVolume(int channel, int volume) {
        if (volume > 100) {
            volume = 100;
        } else if (volume < 0) {
            volume = 0;
        }
        if (channel == CHANNEL_MAIN) {
            ScriptResourceApi.setAudioParam(volume);
        } else {
            ScriptResourceApi.setEffectVolume(volume);
        }
    }

    public static void playChannel(int channel, int action, String musicName, int index) {
        // Actions 0 and 2 still run while music is blocked, so sounds can be stopped and the
        // current track replayed. Action 1 and effect playback need music unblocked.
        if (!isMusicBlocked() || action == CHANNEL_THIRD || action == CHANNEL_NONE) {
            if (channel == CHANNEL_MAIN) {
                if (action == CHANNEL_ALT) {
                    ScriptResourceApi.stopMusic();
                    // playMusic receives the channel stored by the previous play. index is saved
                    // only afterwards, and action 2 later replays with it.
                    ScriptResourceApi.playMusic(musicName, currentChannel);
                    playState = FLAG_PAUSED;
                    currentMusic = musicName;
                    currentChannel = (byte) index;
                } else if (action == CHANNEL_NONE) {
                    ScriptResourceApi.stopAllSounds();
                    playState = FLAG_MUTED;
                } else if (action == CHANNEL_THIRD) {
                    // Replays only when a track has been played before; the state becomes
                    // FLAG_PAUSED either way.
                    if (currentMusic != null && !currentMusic.equals("")) {
                        ScriptResourceApi.stopMusic();
                        ScriptResourceApi.playMusic(currentMusic, currentChannel);
                    }
                    playState = FLAG_PAUSED;
                }
            } else if (action == CHANNEL_ALT) {
                ScriptResourceApi.stopSound(musicName);
            } else if (action == CHANNEL_NONE) {
                ScriptResourceApi.playSound(musicName, 0);
            }
        }
    }

    public static void queueMusic(String name, int type, int pending, int target, int toVolume, int duration) {
        if (!isMusicBlocked()) {
            // A toVolume of -1 means the fade finishes at the main volume current at queuing time.
            // For example, playMapMusic at volume 80 passes pending 0 and 2000 ms for each phase,
            // so the volume dips from 80 to 0 over about two seconds, the track switches, and the
            // volume rises back to 80.
            int endVolume = toVolume == -1 ? getVolume(0) : toVolume;
            queuedMusic = name;
            pendingVolume = pending;
            targetVolume = target;
            fadeTarget = endVolume;
            fadeDuration = duration;
            fadeInProgress = true;
            fadeStartVolume = getVolume(0);
            fadeStartTime = SceneManager.getTimeMillis();
            queuedChannel = (byte) type;
        }
    }

    public static String getCurrentMusic() {
        return currentMusic;
    }

    public static void stopChannel(int channel) {
        // Always stops all sounds first, which sets FLAG_MUTED. Only the value 16 then replaces
        // that state with FLAG_LOCKED, and because isMusicBlocked tests FLAG_MUTED alone, the
        // locked state does not block music.
        playChannel(0, 0, (String) null, -1);
        if (channel == FLAG_LOCKED) {
            playState = FLAG_LOCKED;
        }
    }

    public static void playMapMusic() {
        if (!isMusicBlocked()) {
            String musicName;
            // Chooses map1 or map2 from the result of ScriptMath.absolute(2).
            if (ScriptMath.absolute(2) == 1) {
                musicName = MAP1_MUSIC;
            } else {
                musicName = MAP2_MUSIC;
            }
            // If the chosen track is already current it is restarted directly with index 0;
            // otherwise it is crossfaded in.
            if (currentMusic != null && currentMusic.equals(musicName)) {
                playChannel(0, 1, currentMusic, 0);
            } else {
                queueMusic(musicName, 0, 0, 2000, -1, 2000);
            }
        }
    }

    public static void refreshPlayState() {
        // The state cycles as follows. A play sets FLAG_PAUSED. Once getMusicStatus stops
        // reporting -1, the state becomes FLAG_MAP. When it reports -1 again, FLAG_MAP becomes
        // FLAG_BATTLE, and below a map track is started afresh, which sets FLAG_PAUSED again.
        if (ScriptResourceApi.getMusicStatus() == -1) {
            if ((playState & FLAG_MAP) == FLAG_MAP) {
                playState = FLAG_BATTLE;
            } else if ((playState & FLAG_MUTED) == FLAG_MUTED) {
            }
        } else if ((playState & FLAG_PAUSED) == FLAG_PAUSED) {
            playState = FLAG_MAP;
        }
        // Only tracks whose name begins with "map" are restarted here; any other track is left as
        // it is.
        if ((playState & FLAG_BATTLE) == FLAG_BATTLE && currentMusic.startsWith("map")) {
            playChannel(0, 1, ScriptMath.absolute(2) == 1 ? MAP1_MUSIC : MAP2_MUSIC, 0);
        }
        updateFades();
    }

    public static void updateFades() {
        // The second phase is advanced before the first. On the call where the first phase
        // finishes and raises fadeOutProgress, the second phase therefore only starts ramping on
        // the next call.
        updateFadeOut();
        updateFadeIn();
    }

    public static void resetPlayState() {
        playState = STATE_IDLE;
        ScriptResourceApi.stopMusic();
    }

    public static void requestPause() {
        // Sends action 2 through playChannel, which restarts the current track and sets
        // FLAG_PAUSED.
        playChannel(0, 2, (String) null, -1);
    }

    public static void updateFadeIn() {
        if (fadeInProgress) {
            int current = getVolume(CHANNEL_MAIN);
            // The phase is done once the main volume has fallen to pendingVolume or below. The
            // queued track is then played, and the second phase starts from pendingVolume at the
            // current time.
            if (pendingVolume >= current) {
                setVolume(0, pendingVolume);
                fadeInProgress = false;
                // fadeOutProgress is raised before playChannel runs, so at volume 0 isMusicBlocked
                // does not stop the queued track from starting.
                fadeOutProgress = true;
                fadeStartVolume = pendingVolume;
                pendingVolume = -1;
                targetVolume = -1;
                fadeStartTime = SceneManager.getTimeMillis();
                playChannel(0, 1, queuedMusic, queuedChannel);
                queuedMusic = null;
            } else {
                // Linear interpolation in long arithmetic. Going from 80 toward 0 over 2000 ms,
                // 500 ms in gives 80 + (0 - 80) * 500 / 2000 = 60. A non-positive length jumps
                // straight to pendingVolume.
                int volume = targetVolume > 0
                        ? (int) (fadeStartVolume + ((pendingVolume - fadeStartVolume)
                                * (SceneManager.getTimeMillis() - fadeStartTime)) / targetVolume)
                        : pendingVolume;
                setVolume(0, volume);
            }
        }
    }

    public static void updateFadeOut() {
        if (fadeOutProgress) {
            int current = getVolume(CHANNEL_MAIN);
            // The phase completes once the volume has reached fadeTarget or above, which suits a
            // rising ramp. The fields are reset to -1 so that a stale phase cannot resume.
            if (fadeTarget <= current) {
                setVolume(0, fadeTarget);
                fadeOutProgress = false;
                fadeStartVolume = -1L;
                fadeDuration = -1;
                fadeStartTime = -1L;
            } else {
                // The same formula applied to a rise: from 0 to 80 over 2000 ms, 1000 ms in gives
                // 40. Past the end the value overshoots, setVolume clamps it, and the check above
                // then ends the phase.
                int volume = fadeDuration > 0
                        ? (int) (fadeStartVolume + ((fadeTarget - fadeStartVolume)
                                * (SceneManager.getTimeMillis() - fadeStartTime)) / fadeDuration)
                        : fadeTarget;
                setVolume(0, volume);
            }
        }
    }

    public static boolean isMusicBlocked() {
        // && binds tighter than ||. Music is blocked when macros.os is empty, when the info byte
        // at 2 is 1, when the state is FLAG_MUTED, or when the music volume is 0 and no second
        // fade phase is running. That last exception lets a fade that rises from 0 keep going.
        return GameConfig.getOs().equals("") || ScriptResourceApi.getMusicVolume() == CHANNEL_NONE && !fadeOutProgress
                || ScriptManager.getInfoByte(2) == 1 || (playState & FLAG_MUTED) == FLAG_MUTED;
    }
}
