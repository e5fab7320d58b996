/*
 * Fixed set of download options, each pairing a kind with string resource ids for its list label
 * and its description. listOptions groups the four choices offered for one list and readerOptions
 * holds the card-reader choice alone; callers read the kind to decide what to download and the ids
 * to show text.
 */
package com.callatec;

import com.callatec.res.StringResourceIds;

public class DownloadType {

	/**
	 * One kind per constant below; FULL and the between-dates kind differ only by which range of
	 * data is requested, as named.
	 */
	public enum DownloadKind {
		FULL,
		BETWEEN_TWO_DATES,
		FROM_LAST_DOWNLOAD,
		DRIVER_CARD,
		DRIVER_CARD_FROM_READER
	}

	public static final DownloadType FULL_DOWNLOAD= new DownloadType(DownloadKind.FULL, StringResourceIds.full_download_list_text, StringResourceIds.full_download_description_text, StringResourceIds.full_download_description_title_text);
	public static final DownloadType BETWEEN_DATES= new DownloadType(DownloadKind.BETWEEN_TWO_DATES, StringResourceIds.between_two_dates_list_text, StringResourceIds.between_two_dates_description_text, StringResourceIds.between_two_dates_description_title_text);
	public static final DownloadType FROM_LAST_DOWNLOAD= new DownloadType(DownloadKind.FROM_LAST_DOWNLOAD, StringResourceIds.from_last_download_list_text, StringResourceIds.from_last_download_description_text, StringResourceIds.from_last_download_description_title_text);
	public static final DownloadType DRIVER_CARD_DOWNLOAD= new DownloadType(DownloadKind.DRIVER_CARD, StringResourceIds.driver_card_list_text, StringResourceIds.driver_card_description_text, StringResourceIds.driver_card_description_title_text);
	/**
	 * Reuses the driver-card list text and title ids but has its own description, so both card
	 * options look the same in a list and differ once described.
	 */
	public static final DownloadType DRIVER_CARD_READER= new DownloadType(DownloadKind.DRIVER_CARD_FROM_READER, StringResourceIds.driver_card_list_text, StringResourceIds.cardreader_download_description_text, StringResourceIds.driver_card_description_title_text);

	/**
	 * The order in each array is fixed here and is the order in which the options are stored.
	 */
	public static final DownloadType[] listOptions= new DownloadType[] {FULL_DOWNLOAD, BETWEEN_DATES, FROM_LAST_DOWNLOAD, DRIVER_CARD_DOWNLOAD};
	public static final DownloadType[] readerOptions= new DownloadType[] {DRIVER_CARD_READER};

	private final DownloadKind kind;
	private final int listTextRes;
	private final int descriptionRes;

	public DownloadType(DownloadKind kind, int listTextRes, int descriptionRes, int descriptionTitleRes) {
		this.kind = kind;
		this.listTextRes = listTextRes;
		this.descriptionRes = descriptionRes;
	}

	public int getDescriptionRes() {
		return descriptionRes;
	}

	public DownloadKind getKind() {
		return kind;
	}

	public int getListTextRes() {
		return listTextRes;
	}
}
