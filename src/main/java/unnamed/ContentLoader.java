/*
 * Downloads page data and images from the server on a background thread, choosing its requests
 * from AppState.requestMode and the cache flags. Each reply is decoded as UTF-8 and checked with
 * isValidReply, then stored through AppState.client.saveReply; if it is valid, applyRecords
 * downloads the images of every slot. Every request goes through AppState.client.download when
 * connectionMode is 1 and through ServerClient.fetch otherwise. The static fields imageIds,
 * slotIds and pageRecords must be filled before run starts, and run always ends by setting
 * requestDone, clearing ServerClient.loading and calling AppState.setState(1).
 */
package unnamed;

import java.util.Vector;

/**
 * Загрузчик контента с сервера, запускаемый в фоновом потоке.
 */
public final class ContentLoader implements Runnable {

	public static int loadStage;

	public static int loadFlags;

	// Данные для запросов
	public static String[] imageIds;
	public static String[] tagNames;
	/**
	 * Index 0 is sent as "ca" in image requests and in full-reload data requests; index 6 holds
	 * the decimal slot count that applyRecords reads.
	 */
	public static String[] slotIds = new String[8];
	/**
	 * One Vector per slot; its element 0 is a Vector of strings where [0] is the content type, [2]
	 * the "ii" id and [3] the "ai" id, with "-1" meaning the id is absent.
	 */
	public static Vector[] pageRecords;

	// Загруженные данные: первый и второй тип записей
	private byte[] firstImage = null;
	/**
	 * These keep the last downloaded "ii" image of type 1 and type 2 records, and they are not
	 * reset between slots.
	 */
	private byte[] secondImage = null;

	// Ответы сервера
	private String firstReply;
	private String secondReply;
	private String thirdReply;
	private String fourthReply;
	private String fifthReply;
	private String sixthReply;

	/**
	 * Rebuilt for each slot that yields at least one image, then handed to saveParts.
	 */
	private Vector pendingParts;

	// Дополнительные данные записи (параметр "ai")
	private byte[] altImage = null;

	public final void run() {
		try {
			// The branches are tested in order, so mode 1 with refreshAll set or no cache takes
			// this one whatever fullReload is. The fullReload branch is therefore reached only
			// when refreshAll is false and hasCache is true.
			if (AppState.requestMode == 1 && (AppState.refreshAll || !AppState.hasCache)) {
				String[] args1 = buildArgs(ServerClient.selection[0], "-1");
				byte[] response = AppState.connectionMode == 1
					? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.dataPath, args1, false), "")
					: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.dataPath, args1, false), "");

				firstReply = "";
				// A null response leaves an empty string, which still goes through isValidReply.
				if (response != null) { firstReply = new String(response, "UTF-8"); }

				if (AppState.client.isValidReply(firstReply, false, true)) {
					// Inside this branch refreshAll or !hasCache is already true, so the replace
					// flag always evaluates to true here.
					AppState.client.saveReply(!AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache, firstReply, 8);
					applyRecords(2, !AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache);
				} else {
					// An invalid reply is still saved, as an empty string under the same number,
					// instead of being skipped.
					AppState.client.saveReply(!AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache, "", 8);
				}

				// The pairing used throughout is "oi" -1 saved under 8 with kind 2, and "oi" 0
				// saved under 7 with kind 1.
				String[] args2 = buildArgs(ServerClient.selection[0], "0");
				byte[] response2 = AppState.connectionMode == 1
					? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.dataPath, args2, false), "")
					: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.dataPath, args2, false), "");

				secondReply = "";
				if (response2 != null) { secondReply = new String(response2, "UTF-8"); }

				if (AppState.client.isValidReply(secondReply, false, true)) {
					AppState.client.saveReply(!AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache, secondReply, 7);
					applyRecords(1, !AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache);
				} else {
					AppState.client.saveReply(!AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache, "", 7);
				}

			} else if (AppState.requestMode == 1 && AppState.fullReload) {
				// This request is the only one that passes true as the second isValidReply
				// argument, and its reply is saved under 6 with kind 0.
				String[] args3 = buildArgs("0", "0");
				byte[] response3 = AppState.connectionMode == 1
					? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.dataPath, args3, false), "")
					: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.dataPath, args3, false), "");

				fourthReply = "";
				if (response3 != null) { fourthReply = new String(response3, "UTF-8"); }

				if (AppState.client.isValidReply(fourthReply, true, true)) {
					// Here refreshAll is false and hasCache is true, so the replace flag reduces
					// to !cacheEnabled.
					AppState.client.saveReply(!AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache, fourthReply, 6);
					applyRecords(0, !AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache);
				} else {
					AppState.client.saveReply(!AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache, "", 6);
				}

				// Загружаем изображения
				Vector imageBytes = new Vector();
				// insertElementAt(i) keeps each image at the position of its id, and null
				// downloads are inserted as well, so positions stay aligned with imageIds.
				for (int i = 0; i < imageIds.length; i++) {
					String[] args = {
						"cn", AppState.clientName,
						"ca", slotIds[0],
						"in", imageIds[i],
						"w", AppState.screenWidth, "h", AppState.screenHeight
					};
					byte[] imgData = AppState.connectionMode == 1
						? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.imagePath, args, false), "")
						: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.imagePath, args, false), "");
					imageBytes.insertElementAt(imgData, i);
				}
				if (imageIds.length != 0) {
					// Unlike saveReply, this flag has no hasCache term.
					AppState.client.saveImages(imageBytes, !AppState.cacheEnabled || AppState.refreshAll);
				}

				// After the images, the per-slot requests use slotIds[0] instead of the user's
				// selection.
				String[] args4 = buildArgs(slotIds[0], "-1");
				byte[] response4 = AppState.connectionMode == 1
					? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.dataPath, args4, false), "")
					: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.dataPath, args4, false), "");

				fifthReply = "";
				if (response4 != null) { fifthReply = new String(response4, "UTF-8"); }

				if (AppState.client.isValidReply(fifthReply, false, true)) {
					AppState.client.saveReply(!AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache, fifthReply, 8);
					applyRecords(2, !AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache);
				} else {
					AppState.client.saveReply(!AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache, "", 8);
				}

				String[] args5 = buildArgs(slotIds[0], "0");
				byte[] response5 = AppState.connectionMode == 1
					? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.dataPath, args5, false), "")
					: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.dataPath, args5, false), "");

				sixthReply = "";
				if (response5 != null) { sixthReply = new String(response5, "UTF-8"); }

				if (AppState.client.isValidReply(sixthReply, false, true)) {
					AppState.client.saveReply(!AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache, sixthReply, 7);
					applyRecords(1, !AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache);
				} else {
					AppState.client.saveReply(!AppState.cacheEnabled || AppState.refreshAll || !AppState.hasCache, "", 7);
				}

			} else if (AppState.requestMode == 1 && !AppState.fullReload) {
				String[] args1 = buildArgs(ServerClient.selection[0], "-1");
				byte[] response = AppState.connectionMode == 1
					? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.dataPath, args1, false), "")
					: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.dataPath, args1, false), "");

				firstReply = "";
				if (response != null) { firstReply = new String(response, "UTF-8"); }

				if (AppState.client.isValidReply(firstReply, false, true)) {
					// An incremental load passes cacheEnabled directly as the replace flag.
					AppState.client.saveReply(AppState.cacheEnabled, firstReply, 8);
					applyRecords(2, AppState.cacheEnabled);
				} else {
					AppState.client.saveReply(AppState.cacheEnabled, "", 8);
				}

				String[] args6 = buildArgs(ServerClient.selection[0], "0");
				byte[] response6 = AppState.connectionMode == 1
					? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.dataPath, args6, false), "")
					: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.dataPath, args6, false), "");

				secondReply = "";
				if (response6 != null) { secondReply = new String(response6, "UTF-8"); }

				if (AppState.client.isValidReply(secondReply, false, true)) {
					AppState.client.saveReply(AppState.cacheEnabled, secondReply, 7);
					applyRecords(1, AppState.cacheEnabled);
				} else {
					AppState.client.saveReply(AppState.cacheEnabled, "", 7);
				}

			} else if (AppState.requestMode == 3) {
				// Mode 3 sends both selection entries, and its reply is saved under 9 with kind 3.
				String[] args1 = buildArgs(ServerClient.selection[0], ServerClient.selection[1]);
				byte[] response = AppState.connectionMode == 1
					? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.dataPath, args1, false), "")
					: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.dataPath, args1, false), "");

				thirdReply = "";
				if (response != null) { thirdReply = new String(response, "UTF-8"); }

				if (AppState.client.isValidReply(thirdReply, false, true)) {
					AppState.client.saveReply(AppState.cacheEnabled, thirdReply, 9);
					applyRecords(3, AppState.cacheEnabled);
				} else {
					AppState.client.saveReply(AppState.cacheEnabled, "", 9);
				}
			}

			// This step also runs for modes that match no branch and make no request.
			AppState.requestDone = true;
			// In mode 1 loading is restarted while retryCount is below 2, so a counter starting at
			// 0 gives two restarts.
			if (AppState.requestMode == 1 && AppState.retryCount < 2) {
				AppState.retryCount++;
				ServerClient.restartLoading();
			}

			// loading is cleared only after the restart call, so any restarted load is requested
			// before the flag drops.
			ServerClient.loading = false;
			AppState.setState(1);

		} catch (Exception e) {
			// При ошибке сбрасываем флаги и завершаем поток
			AppState.requestDone = true;
			// Failed downloads, UTF-8 decoding errors and number parse errors in applyRecords all
			// end here, and this path skips the retry restart.
			ServerClient.loading = false;
			AppState.setState(1);
		}
	}

	/**
	 * Сбрасывает все статические поля.
	 */
	public static void clearStatics() {
		// After this call slotIds is null, so run must not start again until these fields are
		// refilled.
		imageIds = null;
		tagNames = null;
		slotIds = null;
		pageRecords = null;
	}

	/**
	 * Обрабатывает записи страницы и загружает контент.
	 */
	private void applyRecords(int kind, boolean replace) {
		// pageRecords must have at least this many entries; a non-numeric count throws and is
		// handled by run's catch.
		int slotCount = Integer.parseInt(slotIds[6]);

		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			Vector slotData = pageRecords[slotIndex];
			// Reset for each slot so that an "ai" image from an earlier slot is not saved again.
			altImage = null;
			Vector records = (Vector) slotData.elementAt(0);
			// Only types 1 and 2 are handled, and any other type skips the slot.
			int contentType = Integer.valueOf((String) records.elementAt(0)).intValue();

			switch (contentType) {

			case 1:
				// Запись загружается, только если параметр "ii" задан
				if (!records.elementAt(2).equals("-1")) {
					// Type 1 needs a real "ii" id before anything is fetched, and the "ai" image
					// is tried only after that.
					String[] iiArgs = {
						"cn", AppState.clientName,
						"ca", slotIds[0],
						"ii", (String) records.elementAt(2),
						"w", AppState.screenWidth, "h", AppState.screenHeight
					};
					firstImage = AppState.connectionMode == 1
						? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.imagePath, iiArgs, false), "")
						: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.imagePath, iiArgs, false), "");

					if (!records.elementAt(3).equals("-1")) {
						String[] aiArgs = {
							"cn", AppState.clientName,
							"ca", slotIds[0],
							"ai", (String) records.elementAt(3),
							"w", AppState.screenWidth, "h", AppState.screenHeight
						};
						altImage = AppState.connectionMode == 1
							? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.imagePath, aiArgs, false), "")
							: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.imagePath, aiArgs, false), "");
					}

					// "ii" comes first and "ai" second, and a null download is left out; for
					// example, a failed "ii" with a successful "ai" gives a one-element list.
					if (firstImage != null || altImage != null) {
						pendingParts = new Vector();
						if (firstImage != null) pendingParts.addElement(firstImage);
						if (altImage != null) pendingParts.addElement(altImage);
						// Only slot 0 passes true as the third saveParts argument.
						if (slotIndex == 0) {
							AppState.client.saveParts(replace, kind, true, pendingParts);
						} else {
							AppState.client.saveParts(replace, kind, false, pendingParts);
						}
					}
				}
				break;

			case 2:
				// Unlike type 1, type 2 fetches its "ii" image without checking for "-1".
				String[] args = {
					"cn", AppState.clientName,
					"ca", slotIds[0],
					"ii", (String) records.elementAt(2),
					"w", AppState.screenWidth, "h", AppState.screenHeight
				};
				secondImage = AppState.connectionMode == 1
					? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.imagePath, args, false), "")
					: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.imagePath, args, false), "");

				if (!records.elementAt(3).equals("-1")) {
					String[] aiArgs2 = {
						"cn", AppState.clientName,
						"ca", slotIds[0],
						"ai", (String) records.elementAt(3),
						"w", AppState.screenWidth, "h", AppState.screenHeight
					};
					altImage = AppState.connectionMode == 1
						? AppState.client.download(AppState.buildUrl(ServerClient.altBaseUrl + AppState.imagePath, aiArgs2, false), "")
						: ServerClient.fetch(AppState.buildUrl(ServerClient.baseUrl + AppState.imagePath, aiArgs2, false), "");
				}

				if (secondImage != null || altImage != null) {
					pendingParts = new Vector();
					if (secondImage != null) pendingParts.addElement(secondImage);
					if (altImage != null) pendingParts.addElement(altImage);
					if (slotIndex == 0) {
						AppState.client.saveParts(replace, kind, true, pendingParts);
					} else {
						AppState.client.saveParts(replace, kind, false, pendingParts);
					}
				}
				break;
			}
		}
	}

	/**
	 * Формирует массив параметров запроса.
	 */
	private static String[] buildArgs(String slotId, String typeFilter) {
		// Keys and values alternate in a flat array that buildUrl turns into the query; the slot
		// goes as "ca", the filter as "oi" and the session as sessionIds[0].
		return new String[]{
			"cn", AppState.clientName,
			"s", ServerClient.sessionIds[0],
			"ca", slotId,
			"oi", typeFilter,
			"v", "189722",
			"w", AppState.screenWidth, "h", AppState.screenHeight,
			"ci", AppState.clientId
		};
	}
}
