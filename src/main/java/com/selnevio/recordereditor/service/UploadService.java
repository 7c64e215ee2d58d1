/*
 * Uploads note attachment files and then saves the whole note to a server, running each request as
 * a queued IntentService job. The static start methods build intents that onHandleIntent routes to
 * uploadFile (through uploadNoteFile for queued note files) or straight to syncNoteData. Each
 * finished upload goes to onFileUploadSuccess or onFileUploadFailed. These rewrite the note's
 * stored JSON, update or delete the pending UploadTask rows in NoteRepository, and decide from the
 * remaining tasks whether to save the note with saveNoteToServer. Progress and results reach the
 * UI only through local broadcasts; note state lives in the repository, not in fields.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.x;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.common.log.AppLogger;
import com.selnevio.core.xutils.http.HttpMethod;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.common.AppPaths;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.broadcast.UploadBroadCastReceiver;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.PreviewItem;
import com.selnevio.recordereditor.entity.UploadTask;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.utils.CommonUtils2;
import com.selnevio.utils.NotificationHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadService extends IntentService {

	/**
	 * Intent actions and extra keys shared by the static starters and onHandleIntent;
	 * ACTION_UPLOAD_ALL, the queued-note-file action, is declared further down.
	 */
	private static final String ACTION_UPLOAD_FILE = "com.selnevio.recordereditor.service.action.UPLOAD_FILE";
	private static final String EXTRA_NOTE_ID = "com.selnevio.recordereditor.service.extra.NOTE_ID";
	private static final String EXTRA_FILE_ID = "com.selnevio.recordereditor.service.extra.FILE_ID";
	private static final String EXTRA_FILE_PATH = "com.selnevio.recordereditor.service.extra.FILE_PATH";
	private static final String ACTION_SAVE_DATA = "com.selnevio.recordereditor.service.action.save_data";
	private static final String EMPTY_STRING = "";

	public UploadService() {
		super("UploadService");
	}

	/**
	 * 单个文件上传
	 */
	public static void startUploadFile(Context context, String noteId, String fileId,
							 String filePath) {
		// Uploads one file without touching any stored upload task first, unlike startSyncFile,
		// whose handler marks the task before uploading.
		Intent intent = new Intent(context, UploadService.class);
		intent.setAction(ACTION_UPLOAD_FILE);
		intent.putExtra(EXTRA_NOTE_ID, noteId);
		intent.putExtra(EXTRA_FILE_ID, fileId);
		intent.putExtra(EXTRA_FILE_PATH, filePath);
		context.startService(intent);
	}

	/**
	 * 同步笔记
	 */
	public static void startSyncNote(Context context, String noteId) {
		// A null id starts nothing, so no broadcast or log is produced for it.
		if (noteId == null) {
			return;
		}
		// Whether the note goes straight to the save step or waits for its files depends only on
		// the pending upload tasks stored for it.
		NoteRepository noteRepository = new NoteRepository(context);
		List<UploadTask> tasks = noteRepository.getUploadTasks(noteId);
		if (tasks == null || tasks.size() <= 0) {
			//没有文件缓存需要上传，直接传到服务器
			Intent intent = new Intent(context, UploadService.class);
			intent.setAction(ACTION_SAVE_DATA);
			intent.putExtra(EXTRA_NOTE_ID, noteId);
			context.startService(intent);
		} else {
			//还有文件缓存需要上传
			for (UploadTask task : tasks) {
				Intent intent = new Intent(context, UploadService.class);
				intent.setAction(ACTION_UPLOAD_ALL);
				intent.putExtra(EXTRA_NOTE_ID, noteId);
				intent.putExtra(EXTRA_FILE_ID, task.getItemId());
				intent.putExtra(EXTRA_FILE_PATH, task.getLocalFilePath());
				context.startService(intent);
			}
		}
	}

	/**
	 * Action for files queued against a note; it routes to uploadNoteFile rather than straight to
	 * uploadFile.
	 */
	private static final String ACTION_UPLOAD_ALL = "com.selnevio.recordereditor.service.action.sync_all";

	/**
	 * 上传笔记中的文件
	 */
	public static synchronized void startSyncFile(Context context, String noteId,
									  String filePath, String fileId) {
		// Static synchronized, so calls from different threads build and send their intents one at
		// a time under the class lock.
		Intent intent = new Intent(context, UploadService.class);
		intent.setAction(ACTION_UPLOAD_ALL);
		intent.putExtra(EXTRA_NOTE_ID, noteId);
		intent.putExtra(EXTRA_FILE_ID, fileId);
		intent.putExtra(EXTRA_FILE_PATH, filePath);
		context.startService(intent);
	}

	/**
	 * 上传合并好的录音文件
	 */
	public static void startUpload(Context context, String noteId, String filePath, String taskId) {
		// The task row is stored before the upload starts, so onFileUploadSuccess and
		// onFileUploadFailed can find it by noteId and taskId when the result arrives.
		new NoteRepository(context).addUploadTask(noteId, taskId, filePath, true, false, 0);
		startSyncFile(context, noteId, filePath, taskId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, one intent at a time; an unknown or null action
		// does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_UPLOAD_FILE.equals(action)) {
				final String fileId = intent.getStringExtra(EXTRA_FILE_ID);
				final String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
				final String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
				AppLogger.info(UploadService.class.getSimpleName(), "准备上传单个文件！", noteId);
				AppLogger.info(UploadService.class.getSimpleName(), "待上传文件路径为:" + filePath, noteId);
				uploadFile(noteId, fileId, filePath);
			} else if (ACTION_UPLOAD_ALL.equals(action)) {
				final String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
				final String fileId = intent.getStringExtra(EXTRA_FILE_ID);
				final String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
				uploadNoteFile(noteId, fileId, filePath);
			} else if (ACTION_SAVE_DATA.equals(action)) {
				final String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
				NoteRepository noteRepository = new NoteRepository(this);
				AppLogger.info(UploadService.class.getSimpleName(), "无需上传文件，直接保存到服务器！", noteId);
				NoteInfo noteInfo = noteRepository.getNote(noteId);

				// Only notes whose status is 1 or 4 are saved; a missing note or any other status
				// ends the job silently.
				if (noteInfo != null && (noteInfo.getStatu() == 1
						|| noteInfo.getStatu() == 4)) {
					syncNoteData(noteInfo);
				}
			}
		}
	}

	/**
	 * An empty noteId skips the repository call; an empty fileId is passed through unchanged.
	 */
	private synchronized void markUploadTaskFailed(String noteId, String fileId) {
		if (TextUtils.isEmpty(noteId)) {
			return;
		}
		NoteRepository noteRepository = new NoteRepository(this);
		noteRepository.markUploadTaskFailed(noteId, fileId);
	}

	/**
	 * 记录文件上传失败的结果
	 */
	private synchronized void onFileUploadFailed(String noteId, String fileId, String fileUrl) {
		// Both ids are needed to look up the task; without them neither the task nor the note
		// state changes.
		if (TextUtils.isEmpty(noteId) || TextUtils.isEmpty(fileId)) {
			return;
		}
		NoteRepository noteRepository = new NoteRepository(this);
		UploadTask task = noteRepository.getUploadTask(noteId, fileId);
		NoteInfo note = noteRepository.getNote(noteId);

		if (task != null && note != null) {
			// For a note-audio task the note itself is updated. Callers pass the local file path
			// as fileUrl, so that path is what goes into recordFileUrl.
			if (task.isNoteAudioFlag()) {
				if (!TextUtils.isEmpty(note.getContent()) && !TextUtils.isEmpty(fileUrl)) {
					JSONObject jsonObject = JSONObject.parseObject(note.getContent());
					jsonObject.put("recordFileUrl", fileUrl);
					note.setContent(jsonObject.toJSONString());
				}
				// The note status is set to 1 whether or not the content was rewritten.
				note.setStatu(1);
			} else {
				//发送上传失败广播
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
				// Non-audio tasks only tell the UI which item failed; the note content is left
				// alone, though its state is still written below.
				Intent mIntent = new Intent();
				mIntent.setAction(UploadBroadCastReceiver.ACTION_UPLOAD_FAIL);
				mIntent.putExtra("itemId", fileId);
				localBroadcastManager.sendBroadcast(mIntent);
			}
			// The failed task is kept with status 2 rather than deleted, so onFileUploadSuccess
			// can later count it among failed tasks.
			noteRepository.updateNoteState(note);
			task.setStatu(2);
			noteRepository.updateUploadTask(task);
		}

		//只剩一个上传任务时更新笔记状态并通知
		List<UploadTask> tasks = noteRepository.getUploadTasks(noteId);
		// The failed task is not deleted, so exactly one remaining task means it was the last one
		// left. The note is then set to status 1 and the UI gets a sync-failed broadcast for the
		// whole note.
		if (note != null && tasks != null && tasks.size() == 1) {
			note.setStatu(1);
			noteRepository.updateNoteState(note);
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
			Intent mIntent = new Intent();
			mIntent.setAction(UploadBroadCastReceiver.ACTION_SYNC_FAIL);
			mIntent.putExtra("noteId", noteId);
			localBroadcastManager.sendBroadcast(mIntent);
		}
	}

	/**
	 * Runs under the instance lock, so overlapping upload callbacks update the note's JSON and
	 * task rows one at a time.
	 */
	private synchronized void onFileUploadSuccess(String noteId, String fileId, String fileUrl) {
		if (TextUtils.isEmpty(noteId) || TextUtils.isEmpty(fileId)) {
			return;
		}
		AppLogger.info(UploadService.class.getSimpleName(), "上传成功后，开始更新本地缓存数据", noteId);
		NoteRepository noteRepository = new NoteRepository(this);
		UploadTask task = noteRepository.getUploadTask(noteId, fileId);
		NoteInfo note = noteRepository.getNote(noteId);

		// Type "7" notes keep file URLs inside content.dataUnits instead of noteObjects, and only
		// their content is written back, not their state.
		if (note != null && "7".equals(note.getNoteType())) {
			if (task != null && note != null) {

				// Expects itemId in the form actionId_dataId; for example, "a12_photo" gives
				// actionId "a12" and dataId "photo". An id without "_" throws here.
				String dataId = task.getItemId().split("_")[1];
				String actionId = task.getItemId().split("_")[0];
				JSONObject jsonObject = new JSONObject();
				if (!TextUtils.isEmpty(note.getContent())) {
					jsonObject = JSONObject.parseObject(note.getContent());
					JSONArray dataUnitsJsonArray = jsonObject.getJSONArray("dataUnits");
					if (dataUnitsJsonArray != null && dataUnitsJsonArray.size() > 0) {
						for (int j = 0; j < dataUnitsJsonArray.size(); j++) {
							// Only the first data unit whose actionId matches gets the URL, stored
							// under the dataId key; units without an actionId are skipped.
							if (dataUnitsJsonArray.getJSONObject(j).containsKey("actionId")) {
								String localActionId = dataUnitsJsonArray.getJSONObject(j).getString("actionId");
								if (localActionId.equals(actionId)) {
									dataUnitsJsonArray.getJSONObject(j).put(dataId, fileUrl);
									break;
								}
							}
						}
					}
					// The array is put back even when it was null or no unit matched, then the
					// content is saved as a string.
					jsonObject.put("dataUnits", dataUnitsJsonArray);
					note.setContent(jsonObject.toJSONString());
				}
			}
			note.setUpdateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			noteRepository.updateNoteContent(note);
		} else if (task != null && note != null) {
			if (task.isNoteAudioFlag()) {
				// Part-audio tasks change nothing in the content. Only a full recording sets
				// recordFileUrl and status 1, which lets the note be synced once no tasks remain.
				if (!task.isPartAudio()) {
					AppLogger.info(UploadService.class.getSimpleName(), "上传任务为录音文件，更新录音数据", noteId);
					AppLogger.info(UploadService.class.getSimpleName(), "录音文件地址为" + fileUrl, noteId);
					AppLogger.info(UploadService.class.getSimpleName(), "更新前内容为", noteId);
					AppLogger.info(UploadService.class.getSimpleName(), note.getContent(), noteId);
					if (!TextUtils.isEmpty(fileUrl)) {
						JSONObject json = new JSONObject();
						if (!TextUtils.isEmpty(note.getContent()))
							json = JSONObject.parseObject(note.getContent());
						json.put("recordFileUrl", fileUrl);
						note.setContent(json.toJSONString());
					}
					AppLogger.info(UploadService.class.getSimpleName(), "更新后内容为", noteId);
					AppLogger.info(UploadService.class.getSimpleName(), note.getContent(), noteId);
					// Status 1 here is what the check further down needs before it calls
					// syncNoteData.
					note.setStatu(1);
					note.setStatu(1);
				}
			} else {
				// Content is parsed as a JSON object with a noteObjects array; each item is
				// matched to the uploaded file by id.
				if (note.getContent() != null) {
					AppLogger.info(UploadService.class.getSimpleName(), "更新本地笔记内容", noteId);
					AppLogger.info(UploadService.class.getSimpleName(), JSONArray.toJSONString(task), noteId);
					JSONObject jsonObject = JSONObject.parseObject(note.getContent());
					// Items are rebuilt as VoiceNoteItem objects so the matching item can get its
					// URL and status 3, then serialized back.
					List<VoiceNoteItem> items = JSONArray.parseArray(jsonObject.getJSONArray("noteObjects").toJSONString(), VoiceNoteItem.class);
					JSONArray array = new JSONArray();
					// The preview array is rebuilt from all items in one pass. For example, items
					// image, image, video, image, image, voice give three image previews and one
					// video preview; the fourth image and the voice item are left out.
					if (items.size() > 0) {
						int imageCount = 0;
						int videoCount = 0;
						for (int i = 0; i < items.size(); i++) {
							VoiceNoteItem item = items.get(i);
							if (item.getId().equals(fileId)) {
								item.setFileUrl(fileUrl);
								item.setStatu(3);
								items.set(i, item);
							}

							if (imageCount < 3 && item.getFileType() == VoiceNoteItem.Type.IMAGE) {
								array.add(JSONObject.toJSON(new PreviewItem(item)));
								imageCount++;
							}
							// Video, voice, note, new-note and document items share a single
							// preview slot, so only the first of them is kept.
							if (videoCount < 1 && (item.getFileType() == VoiceNoteItem.Type.VIDEO
									|| item.getFileType() == VoiceNoteItem.Type.VOICE
									|| item.getFileType() == VoiceNoteItem.Type.ELNOREN_NOTE
									|| item.getFileType() == VoiceNoteItem.Type.NEW_NOTE
									|| item.getFileType() == VoiceNoteItem.Type.DOCUMENT)) {
								array.add(JSONObject.toJSON(new PreviewItem(item)));
								videoCount++;
							}
						}
					}
					// objectvalue holds the preview list, and noteObjects is replaced with the
					// updated items so the new fileUrl and status persist.
					note.setObjectvalue(array.toJSONString());
					jsonObject.put("noteObjects", JSONArray.parseArray(JSONArray.toJSONString(items)));
					note.setContent(jsonObject.toJSONString());
				} else {
					AppLogger.error(UploadService.class.getSimpleName(), "无法更新笔记内容，数据为空", noteId);
				}
			}
			// The update time is the local time at which the upload result was handled, in
			// yyyy-MM-dd HH:mm:ss.
			note.setUpdateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			noteRepository.updateNoteState(note);
		}

		//文件传完
		noteRepository.deleteUploadTask(noteId, fileId);
		// The finished task has just been deleted, so these lists hold only tasks still pending or
		// marked failed (status 2) for this note.
		List<UploadTask> tasks = noteRepository.getUploadTasks(noteId);
		//上传失败的任务
		List<UploadTask> failTasks = noteRepository.getUploadTasksByStatus(noteId, 2);

		// The note is saved only when it has status 1 and no task rows are left; a note whose
		// audio is still pending keeps waiting.
		if (note != null && (note.getStatu() == 1) &&
				(tasks == null || tasks.size() == 0)) {
			//所有文件都上传完了
			syncNoteData(note);
		} else if (failTasks != null && failTasks.size() > 0 &&
				failTasks.size() == tasks.size()) {
			// When every remaining task has failed, no further success can trigger a sync, so the
			// UI gets a sync-failed broadcast and the progress notification is cleared.
			AppLogger.info(UploadService.class.getSimpleName(), "笔记中的文件没有上传完，继续等待", noteId);
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
			Intent mIntent = new Intent();
			mIntent.setAction(UploadBroadCastReceiver.ACTION_SYNC_FAIL);
			mIntent.putExtra("noteId", noteId);
			localBroadcastManager.sendBroadcast(mIntent);
			NotificationHelper.getInstance().cancelNotification(this,
					RecorderEditorActivity.NOTIFICATION_ID);
		} else {
			// Otherwise other uploads are still running; the next result to arrive repeats this
			// check.
			AppLogger.info(UploadService.class.getSimpleName(), "整体日志还没有上传", noteId);
		}
	}

	/**
	 * Builds per-class counts of marker items and a word list from text and phrase items, and
	 * sends both through the repository.
	 */
	private void saveNoteStatistics(NoteInfo noteInfo) {
		if (TextUtils.isEmpty(noteInfo.getClassid()) || noteInfo == null) {
			return;
		}
		NoteRepository noteRepository = new NoteRepository(this);
		String content = noteInfo.getContent();
		if (!TextUtils.isEmpty(content)) {
			JSONObject json = JSONObject.parseObject(content);
			JSONArray jsonArray = json.getJSONArray("noteObjects");
			List<VoiceNoteItem> items = JSONArray.parseArray(jsonArray.toJSONString(), VoiceNoteItem.class);
			// Keys 1 to 5 count favour, doubt, keypoint, unfavour and task items; a type that
			// never appears has no key at all.
			Map<Integer, Integer> result = new HashMap<>();
			List<String> wordList = new ArrayList<>();
			for (int i = 0; i < items.size(); i++) {
				VoiceNoteItem item = items.get(i);
				if (item.getFileType() == VoiceNoteItem.Type.FAVOUR) {
					// For example, items favour, task, favour leave the map as {1:2, 5:1}.
					int count = result.containsKey(1) ? result.get(1) : 0;
					result.put(1, count + 1);
				}
				if (item.getFileType() == VoiceNoteItem.Type.DOUBT) {
					int count = result.containsKey(2) ? result.get(2) : 0;
					result.put(2, count + 1);
				}
				if (item.getFileType() == VoiceNoteItem.Type.KEYPOINT) {
					int count = result.containsKey(3) ? result.get(3) : 0;
					result.put(3, count + 1);
				}
				if (item.getFileType() == VoiceNoteItem.Type.UNFAVOUR) {
					int count = result.containsKey(4) ? result.get(4) : 0;
					result.put(4, count + 1);
				}
				if (item.getFileType() == VoiceNoteItem.Type.TASK) {
					int count = result.containsKey(5) ? result.get(5) : 0;
					result.put(5, count + 1);
				}
				if (item.getFileType() == VoiceNoteItem.Type.TEXT && !TextUtils.isEmpty(item.getFileContent())) {
					wordList.add(item.getFileContent());
				}
				if (item.getFileType() == VoiceNoteItem.Type.PHRASE && !TextUtils.isEmpty(item.getFileContent())) {
					wordList.add(item.getFileContent());
				}
			}
			// Values and keys are both read by iterating the same unchanged map, so the counts
			// string and the keys string line up position by position, e.g. "2,1" with "1,5" in
			// the map's iteration order.
			List<Integer> statistics = new ArrayList<>();
			Set<Integer> keySet = result.keySet();
			for (Integer key : keySet) {
				statistics.add(result.get(key));
			}
			// The null third argument passed to both repository calls is the same for each.
			noteRepository.saveCdNoteStatistics(noteInfo.getClassid(), TextUtils.join(",", statistics),
					TextUtils.join(",", keySet.toArray()), null);
			noteRepository.getWordCloud(noteInfo.getClassid(),
					TextUtils.join(",", wordList), null);
		}
	}

	/**
	 * 将本地的缓存日志数据发送到服务器
	 *
	 */
	private void syncNoteData(final NoteInfo noteInfo) {
		// Only for one specific package name, and only when its sync_setting preference is on,
		// does syncing wait for Wi-Fi. Every other build saves right away.
		if ("com.elnoren.lubo".equals(getPackageName())) {
			SharedPreferences prefs = getSharedPreferences("elnoren_setting_prefrence", Context.MODE_PRIVATE);
			boolean syncSetting = prefs.getBoolean("sync_setting", false);
			// With no Wi-Fi and the setting on, the note is not sent: its status goes back to 1,
			// the UI gets a sync-failed broadcast, and the notification is cleared.
			if (!CommonUtils2.isWifi(this) && syncSetting) {
				// The toast is posted to the main looper because this code runs on the
				// IntentService worker thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(UploadService.this, getString(R.string.sync_in_wifi_tips), Toast.LENGTH_LONG).show();
					}
				});
				NoteRepository noteRepository = new NoteRepository(UploadService.this);
				noteRepository.setNoteStatus(noteInfo.getNoteId(), 1);
				//通知笔记界面同步失败
				LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
				Intent intent = new Intent();
				intent.setAction(UploadBroadCastReceiver.ACTION_SYNC_FAIL);
				intent.putExtra("noteId", noteInfo.getNoteId());
				broadcastManager.sendBroadcast(intent);
				NotificationHelper.getInstance().cancelNotification(this,
						RecorderEditorActivity.NOTIFICATION_ID);
			} else {
				saveNoteToServer(noteInfo);
			}
		} else {
			saveNoteToServer(noteInfo);
		}
	}

	private void saveNoteToServer(final NoteInfo noteInfo) {
		// Sends the note in one request. Note types "3", "1" and "4" reuse flags and preview
		// stored in the note; other types have them computed from noteObjects.
		JSONArray imageArray = new JSONArray();
		Map<VoiceNoteItem.Type, String> map = new HashMap<VoiceNoteItem.Type, String>();
		final String noteType = noteInfo.getNoteType();
		// The type is compared without case, and a null note type throws here.
		boolean existStatisticsTextTypeItem = noteType.equalsIgnoreCase("3")
				|| noteType.equalsIgnoreCase("1")
				|| noteType.equalsIgnoreCase("4");

		JSONObject contentObject = null;
		// For these types content is an object that carries its own is* flags and an inner content
		// field, which are copied below.
		if (existStatisticsTextTypeItem) {
			contentObject = JSONObject.parseObject(noteInfo.getContent());
		} else {
			// Statistics are sent before the note itself, and only for types that are not listed
			// above.
			saveNoteStatistics(noteInfo);
			AppLogger.info(UploadService.class.getSimpleName(), "开始保存数据到服务器", noteInfo.getNoteId());
			String content = noteInfo.getContent();
			JSONObject jsonObject = JSONObject.parseObject(content);
			List<VoiceNoteItem> items = null;
			if (jsonObject != null && jsonObject.containsKey("noteObjects")) {
				items = JSONArray.parseArray(jsonObject.getJSONArray("noteObjects").toJSONString(), VoiceNoteItem.class);
			}
			if (items != null) {
				int imageCount = 0;
				int videoCount = 0;
				for (VoiceNoteItem item : items) {
					// The map works as a set of item types present. Its keys drive the is* flags,
					// so one item of a type is enough to give "1".
					map.put(item.getFileType(), "1");
					if (imageCount < 3 && item.getFileType() == VoiceNoteItem.Type.IMAGE) {
						imageArray.add(JSONObject.toJSON(new PreviewItem(item)));
						imageCount++;
					}
					if (videoCount < 1 && (item.getFileType() == VoiceNoteItem.Type.VIDEO
							|| item.getFileType() == VoiceNoteItem.Type.VOICE
							|| item.getFileType() == VoiceNoteItem.Type.ELNOREN_NOTE
							|| item.getFileType() == VoiceNoteItem.Type.NEW_NOTE
							|| item.getFileType() == VoiceNoteItem.Type.DOCUMENT)) {
						imageArray.add(JSONObject.toJSON(new PreviewItem(item)));
						videoCount++;
					}
				}
			}
		}

		// Ids starting with "voice_" are notes that exist only locally; they are sent with POST,
		// and all others with PUT as updates.
		boolean isSaveNotes = noteInfo.getNoteId().startsWith("voice_");
		RequestParams httpRequest = new RequestParams("https://note-server.example/newnote/savenote");
		JSONObject paramsJson = new JSONObject();
		paramsJson.put("title", noteInfo.getTitle());
		paramsJson.put("notetype", noteInfo.getNoteType());
		paramsJson.put("username", noteInfo.getUsername());
		paramsJson.put("userid", noteInfo.getUserId());
		paramsJson.put("classid", noteInfo.getClassid());
		// The class id is sent under two key spellings with the same value.
		paramsJson.put("classId", noteInfo.getClassid());
		paramsJson.put("abstracttext", noteInfo.getAbstractText());
		if (existStatisticsTextTypeItem) {
			paramsJson.put("objectvalue", noteInfo.getObjectvalue());
		} else {
			paramsJson.put("objectvalue", imageArray.toJSONString());
		}
		paramsJson.put("from", "2");
		String createTime = noteInfo.getCreateTime();
		// When the note has no creation time, the send time is used instead, in the same format.
		paramsJson.put("createtime", TextUtils.isEmpty(createTime) ? (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) : createTime);
		final Date now = new Date();
		paramsJson.put("updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		// When contentObject parsed, the stored flags and the inner content string are sent.
		// Otherwise the raw content is sent with flags from the item-type map.
		if (existStatisticsTextTypeItem && contentObject != null) {
			paramsJson.put("isvideo", contentObject.getString("isvideo"));
			paramsJson.put("isfile", contentObject.getString("isfile"));
			paramsJson.put("islink", "0");
			paramsJson.put("ispic", contentObject.getString("ispic"));
			paramsJson.put("isaudio", contentObject.getString("isaudio"));
			paramsJson.put("isnote", contentObject.getString("isnote"));
			paramsJson.put("isplaintext", contentObject.getString("isplaintext"));
			paramsJson.put("content", contentObject.getString("content"));
		} else {
			paramsJson.put("content", noteInfo.getContent());
			paramsJson.put("isvideo", map.containsKey(VoiceNoteItem.Type.VIDEO) ? "1" : "0");
			paramsJson.put("isfile", map.containsKey(VoiceNoteItem.Type.DOCUMENT) ? "1" : "0");
			paramsJson.put("islink", "0");
			paramsJson.put("ispic", map.containsKey(VoiceNoteItem.Type.IMAGE) ? "1" : "0");
			paramsJson.put("isaudio", map.containsKey(VoiceNoteItem.Type.VOICE) ? "1" : "0");
			paramsJson.put("isnote", map.containsKey(VoiceNoteItem.Type.ELNOREN_NOTE) ? "1" : "0");
			paramsJson.put("isplaintext", map.containsKey(VoiceNoteItem.Type.TEXT) ? "1" : "0");
		}
		paramsJson.put("noteid", noteInfo.getNoteId());
		paramsJson.put("gps", noteInfo.getGps());
		paramsJson.put("geographyid", noteInfo.getGeographyid());
		// The whole JSON is sent as one unnamed body parameter, not as separate form fields.
		httpRequest.addBodyParameter(null, paramsJson.toJSONString());
		Log.i("test3333", paramsJson.toJSONString());
		AppLogger.info(UploadService.class.getSimpleName(), paramsJson.toJSONString(), noteInfo.getNoteId());
		final String noteId = noteInfo.getNoteId();
		// The request is asynchronous, so onHandleIntent returns before the result arrives; the
		// outcome is handled only in these callbacks.
		x.http().request(isSaveNotes ? HttpMethod.POST : HttpMethod.PUT,
				httpRequest, new Callback.CommonCallback() {

					@Override
					public void onSuccess(Object result) {
						onResult((String) result);
					}

					@Override
					public void onFinished() {
						// The progress notification is cleared on every outcome; onError and
						// onResult clear it as well.
						NotificationHelper.getInstance().cancelNotification(UploadService.this,
								RecorderEditorActivity.NOTIFICATION_ID);
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						AppLogger.error(UploadService.class.getSimpleName(), "", noteInfo.getNoteId());
						AppLogger.error(UploadService.class.getSimpleName(), ex.toString(), noteInfo.getNoteId());
						// On a network error the note returns to status 1 so a later sync can
						// retry it, and the UI is told the sync failed.
						NoteRepository noteRepository = new NoteRepository(UploadService.this);
						noteRepository.setNoteStatus(noteInfo.getNoteId(), 1);
						//通知笔记界面同步失败
						LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(UploadService.this);
						Intent intent = new Intent();
						intent.setAction(UploadBroadCastReceiver.ACTION_SYNC_FAIL);
						intent.putExtra("noteId", noteId);
						broadcastManager.sendBroadcast(intent);
						NotificationHelper.getInstance().cancelNotification(UploadService.this,
								RecorderEditorActivity.NOTIFICATION_ID);
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					public void onResult(String object) {
						AppLogger.info(UploadService.class.getSimpleName(), object, noteInfo.getNoteId());
						NotificationHelper.getInstance().cancelNotification(UploadService.this,
								RecorderEditorActivity.NOTIFICATION_ID);
						// Expects a JSON reply with a boolean statu field; when it is false, only
						// the reply is logged and no broadcast is sent.
						JSONObject returnObj = JSONObject.parseObject(object);
						if (returnObj.getBoolean("statu")) {
							AppLogger.info(UploadService.class.getSimpleName(), "数据保存到服务器成功！", noteInfo.getNoteId());
							// data is treated as the server's note id. A local "voice_" id is
							// replaced with it, and an existing note is marked status 2 instead.
							if (!TextUtils.isEmpty(returnObj.getString("data"))) {
								NoteRepository noteRepository = new NoteRepository(UploadService.this);
								if (noteId.startsWith("voice_")) {
									//新建的笔记，替换本地id
									if (noteRepository.replaceNoteId(noteId, returnObj.getString("data"))) {
										AppLogger.info(UploadService.class.getSimpleName(), "" + noteId + "" + returnObj.getString("data"), noteId);
									} else {
										AppLogger.error(UploadService.class.getSimpleName(), "" + noteId, noteId);
									}
								} else {
									//表示数据的整体更新已经成功，可以标注为同步
									noteRepository.setNoteStatus(noteId, 2);
								}
								SimpleDateFormat format = new SimpleDateFormat("");
								String formatTime = format.format(now);
								if (AppPaths.moveFile(AppPaths.getFilePath(noteId, ""),
										returnObj.getString("data") + "" + formatTime + "")) {
									AppLogger.info(UploadService.class.getSimpleName(), "移动文件成功", noteInfo.getNoteId());
								} else {
									AppLogger.info(UploadService.class.getSimpleName(), "移动文件失败", noteInfo.getNoteId());
								}
							}
							// The save-success broadcast is sent whenever statu is true, even when
							// data is empty and nothing local was changed.
							final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(UploadService.this);
							Intent mIntent = new Intent();
							mIntent.setAction(UploadBroadCastReceiver.ACTION_SAVE_SUCCESS);
							mIntent.putExtra("allData", true);
							localBroadcastManager.sendBroadcast(mIntent);
						} else {
							AppLogger.error(UploadService.class.getSimpleName(), "", noteInfo.getNoteId());
							AppLogger.error(UploadService.class.getSimpleName(), object, noteInfo.getNoteId());
						}
					}
				});
	}

	private void uploadFile(final String noteId, final String fileId, final String filePath) {
		// An empty path is reported to the UI as a failed item but leaves the stored task
		// unchanged.
		if (TextUtils.isEmpty(filePath)) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
			Intent mIntent = new Intent();
			mIntent.setAction(UploadBroadCastReceiver.ACTION_UPLOAD_FAIL);
			mIntent.putExtra("itemId", fileId);
			localBroadcastManager.sendBroadcast(mIntent);
			AppLogger.info(UploadService.class.getSimpleName(), "文件路径为空，无法上传！文件路径为：" + filePath, noteId);
			return;
		}
		File file = new File(filePath);
		// A missing file only shows a toast and logs it; no failure broadcast is sent and no task
		// is updated.
		if (!file.exists()) {
			Toast.makeText(this, getString(R.string.file_is_not_exit), Toast.LENGTH_SHORT).show();
			AppLogger.info(UploadService.class.getSimpleName(), "文件不存在，无法上传！文件路径为：" + filePath, noteId);
			return;
		}
		RequestParams httpRequest = new RequestParams("https://203.0.113.10/file-apis/upload");
		// Sent as a multipart POST with the file under the "file" part.
		httpRequest.addParameter("file", new File(filePath));
		httpRequest.setMultipart(true);
		x.http().post(httpRequest, new Callback.ProgressCallback() {

			@Override
			public void onSuccess(Object result) {
				onResult((String) result);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// The multiplication is done in long before the cast; for example, 512 of 2048
				// bytes gives 25.
				int percent = (int) (current * 100L / total);
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(UploadService.this);
				Intent intent = new Intent();
				intent.setAction(UploadBroadCastReceiver.ACTION_UPLOAD_PROGRESS);
				intent.putExtra("itemId", fileId);
				intent.putExtra("percent", percent);
				localBroadcastManager.sendBroadcast(intent);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onWaiting() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				//发送上传失败广播
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(UploadService.this);
				Intent mIntent = new Intent();
				mIntent.setAction(UploadBroadCastReceiver.ACTION_UPLOAD_FAIL);
				mIntent.putExtra("itemId", fileId);
				localBroadcastManager.sendBroadcast(mIntent);
				// A failed request is broadcast and then recorded on the task and note, with the
				// local path as the URL argument.
				onFileUploadFailed(noteId, fileId, filePath);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onStarted() {

			}

			public void onResult(String result) {
				String url;
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(UploadService.this);
				if (!TextUtils.isEmpty(result)) {
					JSONObject json = JSONObject.parseObject(result);
					Log.i("test3333", result.toString());
					// Both "success" and "exist" count as uploaded; the download URL is built from
					// the returned objectid.
					if ("success".equals(json.getString("status")) || "exist".equals(json.getString("status"))) {
						//发送上传成功广播
						url = "https://files.example/download/" + json.getString("objectid");
						AppLogger.info(UploadService.class.getSimpleName(), "" + url, noteId);
						Intent intent = new Intent();
						intent.setAction(UploadBroadCastReceiver.ACTION_UPLOAD_SUCCESS);
						intent.putExtra("url", url);
						intent.putExtra("itemId", fileId);
						localBroadcastManager.sendBroadcast(intent);
						// The UI gets the URL before the note JSON and task rows are updated;
						// onFileUploadSuccess may then start the note save.
						onFileUploadSuccess(noteId, fileId, url);
						return;
					}
					AppLogger.error(UploadService.class.getSimpleName(), "文件上传失败", noteId);
					AppLogger.error(UploadService.class.getSimpleName(), result, noteId);
					//发送上传失败广播
					Intent intent = new Intent();
					intent.setAction(UploadBroadCastReceiver.ACTION_UPLOAD_FAIL);
					intent.putExtra("itemId", fileId);
					localBroadcastManager.sendBroadcast(intent);
					// A reply with any other status is handled like a transport failure.
					onFileUploadFailed(noteId, fileId, filePath);
				} else {
					// An empty reply is also treated as a failure.
					Intent intent = new Intent();
					intent.setAction(UploadBroadCastReceiver.ACTION_UPLOAD_FAIL);
					intent.putExtra("itemId", fileId);
					localBroadcastManager.sendBroadcast(intent);
					onFileUploadFailed(noteId, fileId, filePath);
				}
			}
		});
	}

	//笔记中的文件上传
	private void uploadNoteFile(final String noteId, final String fileId, final String filePath) {
		// The task is marked first. Only onFileUploadSuccess deletes it, so if the upload never
		// succeeds the stored row stays marked.
		markUploadTaskFailed(noteId, fileId);
		uploadFile(noteId, fileId, filePath);
	}
}
