/*
 * Routes every player callback onto the EventBus and keeps the notification service in step with
 * the player mode through updateNotification. The playlist and playIndex are read through
 * getCurrentEntity, which clamps a bad index to 0. On an empty list it returns a new entity with
 * an empty path, so play() and onError never get null. playList, playNext, playPrevious and
 * onCompletion move playIndex and then call player.load with the current entry. The shown calls
 * pass 1, except that playList passes its caller's playMode and a non-looping completion passes 0.
 */
package app.player;

import playevent.MutingEvent;
import playevent.PlaybackEndedEvent;
import playevent.PlayerConfigEvent;
import playevent.PlayerEvent;
import playevent.PlaylistChangedEvent;
import playevent.PlayingStateEvent;
import playevent.SpeedEvent;
import playevent.StateEvent;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.play.service.VideoPlayService;

import common.AppContext;
import common.FileUtils;
import app.util.MainHandler;
import common.ToastUtil;

import app.thread.ExecutorPools;

import app.resources.ResourceIds3;

import java.util.ArrayList;
import java.util.List;

import event.EventBus;

/**
 * Process-wide holder of the playlist and current index. It drives VideoPlayer and receives its
 * callbacks through PlayerListener. Most public mutators re-post themselves to the main thread, so
 * the playlist is changed there.
 */
public class PlaybackManager implements PlayerListener {

	private final Context context;
	/**
	 * Can be -1 after playList when the entity is not in the list; getCurrentEntity resets it to 0
	 * on its next call.
	 */
	private int playIndex;
	private PlayTimer timer;
	private static PlaybackManager instance;
	private final VideoPlayer player;
	private final List<ImageEntity> playlist = new ArrayList<>();
	/**
	 * Kept in one field because removeCallbacks matches by identity; a fresh this::play would be a
	 * different object and pause would not remove it.
	 */
	private final Runnable playRunnable = this::play;

	private PlaybackManager() {
		player = new VideoPlayer();
		player.setListener(this);
		context = AppContext.getInstance().getContext();
	}

	public static PlaybackManager getInstance() {
		if (instance == null) {
			synchronized (PlaybackManager.class) {
				if (instance == null) {
					instance = new PlaybackManager();
				}
			}
		}
		return instance;
	}

	public void startTimer() {
		if (timer == null) {
			timer = new PlayTimer();
		}
		timer.start();
	}

	public int getDuration() {
		return player.getDuration();
	}

	private void stopService() {
		VideoPlayService.sendAction(context, VideoPlayService.ACTION_EXIT);
	}

	public void stop() {
		// stopService is handed to the player as the callback; it sends ACTION_EXIT to
		// VideoPlayService.
		player.stop(false, this::stopService);
	}

	public int getState() {
		return player.getState();
	}

	private void playListOnMain(List<ImageEntity> list, ImageEntity entity, int playMode) {
		playList(list, entity, playMode);
	}

	public void playList(List<ImageEntity> list, ImageEntity entity, int playMode) {
		if (isMainThread()) {
			playlist.clear();
			playlist.addAll(list);
			// indexOf uses equals. An entity not in the list gives -1, and the load below then
			// plays index 0; for example, a list of three without the entity loads its first
			// entry.
			playIndex = list.indexOf(entity);
			// getInstance() is this same object. With a non-empty list, a BACKGROUND_CLOSED mode
			// is switched to the background config, which also refreshes the notification and
			// posts a PlayerConfigEvent.
			if (!list.isEmpty() && getInstance().getPlayStatus().getMode() == PlayerModes.BACKGROUND_CLOSED) {
				setPlayerConfig(PlayerModes.background());
			}
			player.load(getCurrentEntity(), playMode);
			// Posted after load and after playIndex is set, so listeners that read
			// getCurrentEntity see the new entry.
			postPlaylistChanged();
		} else {
			// Called off the main thread, the whole call is re-posted. The lambda then fills the
			// playlist and starts the player on the main thread.
			MainHandler.getInstance().post(() -> playListOnMain(list, entity, playMode));
		}
	}

	public int getPosition() {
		return player.getCurrentPosition();
	}

	public float getSpeed() {
		float speed = player.getSpeed();
		// A negative speed from the player is reported as normal speed 1.0.
		return speed < 0 ? 1.0f : speed;
	}

	public ImageEntity getCurrentEntity() {
		// The field is final and set at declaration, so only the empty case applies. It yields a
		// new entity with path "" rather than null.
		if (playlist == null || playlist.size() == 0) {
			ImageEntity entity = new ImageEntity();
			entity.setPath("");
			return entity;
		}
		if (playIndex < 0 || playIndex >= playlist.size()) {
			// Writes the field as a side effect, so the corrected index also holds for later
			// callers.
			playIndex = 0;
		}
		return playlist.get(playIndex);
	}

	public void setPlayMode(int playMode) {
		player.setPlayMode(playMode);
	}

	public void setPlayerConfig(PlayerConfig mute) {
		player.setPlayerConfig(mute);
		// Passing true makes the notification sync run even when the service is not running.
		updateNotification(true);
		EventBus.getDefault().post(PlayerConfigEvent.of(mute));
	}

	public void updateNotification(boolean muting) {
		// With muting false, nothing happens unless VideoPlayService is running. In ACTIVITY, NONE
		// and FLOATING modes a running service is told to exit; any other mode sends
		// ACTION_UPDATE_NOTIFICATION.
		if (muting || VideoPlayService.isRunning()) {
			int status = getPlayStatus().getMode();
			if (status == PlayerModes.ACTIVITY || status == PlayerModes.NONE || status == PlayerModes.FLOATING) {
				if (VideoPlayService.isRunning()) {
					VideoPlayService.sendAction(context, VideoPlayService.ACTION_EXIT);
				}
			} else {
				VideoPlayService.sendAction(context, VideoPlayService.ACTION_UPDATE_NOTIFICATION);
			}
		}
	}

	private void updateEntityOnMain(ImageEntity entity) {
		updateEntity(entity);
	}

	public void updateEntity(ImageEntity entity) {
		if (ExecutorPools.isMainThread()) {
			// Matching uses equals. Only the subtitle path, encoding and state are copied onto the
			// stored entry, and no event is posted.
			int index = playlist.indexOf(entity);
			if (index >= 0) {
				ImageEntity imageEntity = playlist.get(index);
				imageEntity.setSubtitlePath(entity.getSubtitlePath());
				imageEntity.setSubtitleEncoding(entity.getSubtitleEncoding());
				imageEntity.setSubtitleState(entity.getSubtitleState());
			}
		} else {
			MainHandler.getInstance().post(() -> updateEntityOnMain(entity));
		}
	}

	public PlayerConfig getPlayStatus() {
		PlayerConfig config = player.getPlayerConfig();
		// When the player has no config yet, the NONE config is returned in its place.
		return config == null ? PlayerModes.none() : config;
	}

	@Override
	public void onPlayerEvent(PlayerEvent event) {
		EventBus.getDefault().post(event);
	}

	private void setPlayingOnMain(boolean playWhenReady) {
		onPlayingChanged(playWhenReady);
	}

	@Override
	public void onPlayingChanged(boolean playWhenReady) {
		if (ExecutorPools.isMainThread()) {
			updateNotification(true);
			EventBus.getDefault().post(PlayingStateEvent.of(playWhenReady));
		} else {
			MainHandler.getInstance().post(() -> setPlayingOnMain(playWhenReady));
		}
	}

	@Override
	public void onMutingChanged(boolean muting) {
		EventBus.getDefault().post(MutingEvent.of(muting));
	}

	@Override
	public void onCompletion() {
		int playType = ConfigManager.getInstance().getLoopMode();
		// LOOP_NONE reloads the same entry with 0, sets play mode 0 and posts PlaybackEndedEvent
		// without advancing. Any other loop mode acts only while the mode is not NONE.
		if (playType == ConfigManager.LOOP_NONE) {
			player.load(getCurrentEntity(), 0);
			player.setPlayMode(0);
			EventBus.getDefault().post(new PlaybackEndedEvent());
		} else if (getPlayStatus().getMode() != PlayerModes.NONE) {
			if (playType == ConfigManager.LOOP_ALL) {
				// LOOP_ALL wraps: with three entries, index 2 becomes 3 and then 0. Any other loop
				// mode reloads the current entry.
				playIndex++;
				if (playIndex >= playlist.size()) {
					playIndex = 0;
				}
			}
			player.load(getCurrentEntity(), 1);
		}
	}

	@Override
	public void onStateChanged(StateEvent state) {
		EventBus.getDefault().post(state);
		// Each state change is also counted in PlaybackStats.
		PlaybackStats.getInstance().recordState(state.getState());
	}

	@Override
	public void onError(PlayerError error) {
		ImageEntity entity = getCurrentEntity();
		// The file name comes from the current entry, which for an empty list is the placeholder
		// with path "".
		ToastUtil.show(context, context.getString(ResourceIds3.playFailedMessage, FileUtils.getFileName(entity.getPath())));
		if (error.getCategory() == PlayerError.CATEGORY_PLAYER) {
			// For category 1, codes -19 and -38 return early, which skips player.releaseOnError(). The toast
			// above is still shown.
			if (error.getCode() == -19 || error.getCode() == -38) {
				return;
			}
			if (error.getCode() == Integer.MIN_VALUE) {
				// Read back through hasPlaybackError.
				player.fatalError = true;
			}
		}
		player.releaseOnError();
	}

	public boolean isMainThread() {
		// Compares against the main looper's thread; the other re-posting methods use
		// ExecutorPools.isMainThread instead.
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	public void postPlaylistChanged() {
		EventBus.getDefault().post(new PlaylistChangedEvent());
	}

	public void pause() {
		// Drops any queued post of playRunnable on MainHandler, so it cannot restart playback
		// after this pause.
		MainHandler.getInstance().removeCallbacks(playRunnable);
		player.pause();
	}

	public void play() {
		ImageEntity entity = getCurrentEntity();
		// Also covers the empty playlist, whose placeholder entity has an empty path.
		if (TextUtils.isEmpty(entity.getPath())) {
			ToastUtil.show(context, ResourceIds3.playFailedMessage);
			return;
		}
		// Resumes only when the player is prepared and holds an entity equal to the current entry;
		// otherwise the entry is loaded again with 1.
		if (player.isPrepared() && entity.equals(player.getEntity())) {
			player.play();
		} else {
			player.load(entity, 1);
		}
	}

	public void togglePlay() {
		if (isPlaying()) {
			pause();
		} else {
			play();
		}
	}

	private void removeOnMain(ImageEntity entity, ImageEntity entity2) {
		removeFromPlaylist(entity, entity2);
	}

	public void removeFromPlaylist(ImageEntity entity, ImageEntity entity2) {
		// Nothing is removed unless entity is non-null, entity.isImage() is false and entity2 is
		// non-null.
		if (entity == null || entity.isImage() || entity2 == null) {
			return;
		}
		if (ExecutorPools.isMainThread()) {
			// Taken before removal, so that the index can follow the current entry to its new
			// position.
			ImageEntity entity3 = getCurrentEntity();
			// both entries are removed, even when the first one is not found
			boolean removed = playlist != null && (playlist.remove(entity) | playlist.remove(entity2));
			if (removed) {
				// For [A, B, C] with C current at 2, removing A puts C at 1, so playIndex becomes
				// 1. If C itself was removed, playIndex stays as it was and getCurrentEntity
				// clamps it later.
				int currentIndex = playlist.indexOf(entity3);
				if (currentIndex >= 0) {
					playIndex = currentIndex;
				}
				// Playback changes only while it is running and the current entry was one of those
				// removed. An emptied list stops; otherwise play() loads whatever now sits at
				// playIndex. PlaylistChangedEvent is posted only on that path.
				if (isPlaying()) {
					if (entity3.equals(entity) || entity3.equals(entity2)) {
						if (playlist.isEmpty()) {
							stop();
						} else {
							play();
							postPlaylistChanged();
						}
					}
				}
			}
		} else {
			MainHandler.getInstance().post(() -> removeOnMain(entity, entity2));
		}
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public int getPlaylistSize() {
		return playlist.size();
	}

	public void playNext() {
		playIndex++;
		// Wraps from the last entry to 0. On an empty list playIndex ends at 0 and the placeholder
		// entity is loaded.
		if (playIndex >= playlist.size()) {
			playIndex = 0;
		}
		player.load(getCurrentEntity(), 1);
		postPlaylistChanged();
	}

	public void playPrevious() {
		playIndex--;
		// Wraps from 0 to the last entry. On an empty list it becomes -1, and getCurrentEntity
		// resets it to 0.
		if (playIndex < 0) {
			playIndex = playlist.size() - 1;
		}
		player.load(getCurrentEntity(), 1);
		postPlaylistChanged();
	}

	public boolean isPreparing() {
		return player.isPreparing();
	}

	public void setSpeed(float speed) {
		player.setSpeed(speed);
		EventBus.getDefault().post(SpeedEvent.of(speed));
		PlaybackStats.getInstance().recordSpeed(speed);
	}

	public boolean hasPlaybackError() {
		return player.fatalError;
	}

	/**
	 * Moves the current entry to position ms; before it is prepared the seek waits for it.
	 */
	public void seekTo(int position) {
		player.seekTo(position);
	}

	/**
	 * The surface the player screen shows the video on; null leaves the sound playing alone.
	 */
	public void setDisplay(android.view.SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	public void setMuted(boolean muted) {
		player.setMuted(muted);
	}

	public boolean isMuted() {
		return player.isMuted();
	}
}
