/*
 * Lists the numeric identifiers of the application's string resources as public static final int
 * fields, so other code can name a message, label or title through a constant instead of a bare
 * number. The class has no state and no logic. It can't be instantiated or extended, so reading
 * its fields is the only way to use it. Every initializer is an int literal, so each field is a
 * compile-time constant that javac copies into every class that reads it. A value changed here
 * reaches those classes only after they are recompiled. The order of declarations doesn't follow
 * the order of values, so a new field's value can't be read off its position in the list.
 */
package com.callatec.res;

// Identifiers of the application's string resources.
public final class StringResourceIds 
{
/**
 * The constructor is private, so no code outside the class can create an instance, and the final
 * modifier blocks subclasses. The explicit super() only runs Object's constructor.
 */
private StringResourceIds() { super(); }

/**
 * Each value is a constant expression, so it can serve as a case label in a switch. The fields are
 * plain ints with no type of their own. Passing the identifier of the wrong string therefore
 * compiles without complaint and yields that other string. Names that start with a capital letter
 * hold values from 2131427328 to 2131427418, and lowercase names hold higher values. Neighbouring
 * names often hold neighbouring values, as accept 2131427458, alert_OK 2131427459 and app_name
 * 2131427461 show.
 */
public final static int		accept 				= 2131427458;
public final static int		app_name			= 2131427461;
public final static int		back				= 2131427463;
/**
 * cancel (2131427473) and CANCEL (2131427328, declared near the end) are separate fields because
 * Java names are case-sensitive, and they hold different values. The same holds for ok and OK,
 * password and Password, and user and User, so choose the spelling deliberately.
 */
public final static int		cancel				= 2131427473;
public final static int		check				= 2131427476;
public final static int		close				= 2131427485;
public final static int		CANNOT_CHECK_CREDENTIALS	= 2131427329;
/**
 * check and the check_* fields, together with checkingcode, take every value from 2131427476 to
 * 2131427483. They are not listed in that order: the pay variant (2131427480) comes before the
 * free one (2131427479).
 */
public final static int		check_opentach_pay			= 2131427480;
public final static int		check_opentach_free			= 2131427479;
public final static int		check_license_free			= 2131427478;
public final static int		check_operation_error		= 2131427481;
public final static int		check_operation_finish		= 2131427482;
public final static int		check_information_free		= 2131427477;
public final static int		alert_OK			= 2131427459;
public final static int		checkingcode 		= 2131427483;
public final static int		date 				= 2131427506;
public final static int		digital_valrotix_peripherical 	= 2131427509;		
public final static int		do_download			= 2131427511;		
public final static int		dotest				= 2131427514;
public final static int		download 			= 2131427515;
/**
 * download_tacho_card, download_card (declared near the end, 2131427516) and card_download
 * (2131427474) are three distinct identifiers, each naming its own string.
 */
public final static int		download_tacho_card	= 2131427517;
public final static int		download_valrotix	= 2131427518;
public final static int		Description		= 2131427341;
public final static int		downloadwith 		= 2131427519;
public final static int		elector		 		= 2131427527;
public final static int		email_to_send_file 	= 2131427528;
public final static int		emaillabel	 		= 2131427530;
public final static int		empezando	 		= 2131427532;
public final static int		enter_code	 		= 2131427533;
public final static int		exit				= 2131427574;
public final static int		exit_app			= 2131427575;
public final static int		EXIT_SMALL			= 2131427343;
public final static int		extract				= 2131427576;
/**
 * The singular and plural pending-file messages are separate identifiers, 2131427577 and
 * 2131427579, with the permission message between them. Nothing in this class picks between them
 * by count.
 */
public final static int		file_pending_submission		= 2131427577;   
public final static int		files_pending_submission 	= 2131427579; 
public final static int		file_permission_needed		= 2131427578; 
public final static int		e_getting_surveys	= 2131427526;
/**
 * E_SENDING_FILE belongs to the capitalised E_ identifiers, which are declared in several places
 * further down. The lowercase e_ fields around it hold values from 2131427523 to 2131427526
 * instead.
 */
public final static int		E_SENDING_FILE		= 2131427356;
public final static int		e_getting_stations	= 2131427525;
public final static int		from			= 2131427582;
public final static int		getCompanies		= 2131427592;
public final static int		hello				= 2131427594;
public final static int		initial_date		= 2131427595;
public final static int		logo				= 2131427599;
public final static int		loading				= 2131427597;
public final static int		menu_settings		= 2131427604;
public final static int		menu_stations		= 2131427613;
/**
 * Every value from 2131427600 to 2131427616 belongs to a menu_ field, but the fields are spread
 * across the file. For example, the other menu_setup_ identifiers, 2131427605 to 2131427610, sit
 * much further down.
 */
public final static int		menu_setup_user_settings 	= 2131427611;
public final static int		menu_setup_vuparts = 2131427612;
/**
 * The field holds 2131427374, an identifier in the same range as the other capitalised names, not
 * a small number of tries.
 */
public final static int		MAX_RECONNECT_TRIES 	= 2131427374;
public final static int		MESSAGE			= 2131427375;
public final static int		MESSAGE_WAIT_APP = 2131427376;
/**
 * The M_ identifiers on this and the next lines take every value from 2131427380 to 2131427390.
 * M_MAIL_MESSAGE (2131427386) is one below M_MAIL_SUBJECT (2131427387), even though it is declared
 * after it.
 */
public final static int		M_ASSIGN_FILE_TO_CONTRACT_ERROR = 2131427380;
public final static int		M_ERROR_INSERTING_FILE			= 2131427381;
public final static int		M_EXTRACT_CARDTYPE				= 2131427382;
public final static int		M_EXTRACT_DATA	= 2131427383;
public final static int		M_EXTRACT_TCIC	= 2131427384;
public final static int		M_EXTRACT_TCICC	= 2131427385;
public final static int		M_MAIL_SUBJECT	= 2131427387;
public final static int		M_MAIL_MESSAGE	= 2131427386;
public final static int		M_NO_SE_ENCUENTRA_CONDUCTOR_ASOCIADO_CONTRATO = 2131427388;
public final static int		M_NO_SE_ENCUENTRA_VEHICULO_ASOCIADO_CONTRATO =  2131427389;
public final static int		M_SEL_VALUE							= 2131427390;
/**
 * The capitalised NO_ identifiers take every value from 2131427392 to 2131427407, and several of
 * them are declared further down. The lowercase no_ fields such as no_dates are a separate run
 * from 2131427632 to 2131427637.
 */
public final static int		NO_ACCESSORY						= 2131427392;
public final static int		NO_CARD_INSERTED					= 2131427393;
public final static int		NO_CONNECTION						= 2131427394;
/**
 * The name is spelled CAN_NOT, unlike its value neighbours CANNOT_CHECK_CREDENTIALS through
 * CANNOT_FIND_PINNUMBER (2131427329 to 2131427332). A search for CANNOT_ misses this field.
 */
public final static int		CAN_NOT_OPEN_CONNECTIONS 			= 2131427333;
public final static int		NO_CONNECT_TACHO					= 2131427395;
public final static int		no_dates		= 2131427633;
public final static int		none_found		= 2131427639;
public final static int		NO_INFO_LAST_DOWNLOAD				= 2131427396;
public final static int		NO_INIT_SESSION						= 2131427397;
public final static int		no_permissions						= 2131427634;
public final static int		no_reader_found						= 2131427635;
public final static int		no_selection			= 2131427636;
public final static int		NO_SMARTCARD_CONECTED				= 2131427404;
public final static int		NO_SMARTCARD_CONFIGURED				= 2131427405;
public final static int		NO_LOGIN				= 2131427398;
public final static int		none_paired				= 2131427640;
public final static int		open			= 2131427643;
public final static int		open_tach		= 2131427644;
public final static int		open_tach_uppercase 	= 2131427645;
public final static int		no_usbmanager		= 2131427637;
public final static int		no_bt_device		= 2131427632;
public final static int		OK				= 2131427408;
public final static int		parametrized_download				= 2131427648;
/**
 * password_ and password (declared near the end, 2131427649) differ only by the trailing
 * underscore and hold adjacent values. user_ and user below pair the same way, at 2131427717 and
 * 2131427716.
 */
public final static int		password_		= 2131427650;
public final static int		queryingdownload				= 2131427654;
public final static int		processing				= 2131427652;
public final static int		queryingwait				= 2131427655;
public final static int		readingtc		= 2131427657;
public final static int		remota			= 2131427659;
public final static int		see_information		= 2131427663;
public final static int		see_license		= 2131427664;
public final static int		select_device		= 2131427665;
public final static int		select_your_app		= 2131427667;
public final static int		send			= 2131427669;
public final static int		settings		= 2131427670;
public final static int		scanning		= 2131427661;
public final static int		surveys			= 2131427698;
public final static int		tacho			= 2131427700;
public final static int		tach			= 2131427699;
public final static int		titledownloadtype	= 2131427709;
public final static int		titleopentach	= 2131427710;
public final static int		to			= 2131427714;
public final static int		titletext		= 2131427713;
public final static int		unauthorized_user	= 2131427715;
public final static int		user			= 2131427716;
public final static int		user_			= 2131427717;
public final static int		waiting_smartcard = 2131427723;
public final static int MUST_ACEPT_LICENSE						= 2131427379;
public final static int		LicenseAceptLabel				= 2131427373;
public final static int		InfoAceptLabel					= 2131427372;
public final static int		NO_USB_ATTACHED					= 2131427406;
public final static int		NO_USER_DEFINED					= 2131427407;
/**
 * The two option identifiers below are spelled connectory, while this menu field and the title use
 * connector. Refer to each exactly as declared. The title (2131427687) sits below the bluetooth
 * and usb options (2131427688, 2131427689).
 */
public final static int		menu_setup_tacho_connector_type = 2131427610;
public final static int		setup_tacho_connector_type_title	= 2131427687;
public final static int		setup_tacho_connectory_type_usb	= 2131427689;
public final static int		setup_tacho_connectory_type_bluetooth	= 2131427688;
public final static int		NO_PASSWORD_DEFINED			= 2131427400;
public final static int		NO_MAIL_DEFINED		= 2131427399;
public final static int		cloud_need_register_message		= 2131427486;		
public final static int		SELECT_METHOD					= 2131427416;
public final static int		vu_part_activities		= 2131427718;
public final static int		vu_part_incidents_fails		= 2131427719;
public final static int		vu_part_speed		= 2131427720;
public final static int		vu_part_technicaldata		= 2131427721;
/**
 * The setup_ identifiers take every value from 2131427671 to 2131427689. For local or remote mode,
 * the two options (2131427679 local, 2131427680 remote) come just before the title at 2131427681.
 */
public final static int		setup_local_remote_mode_title = 2131427681;
public final static int		setup_local_remote_mode_remote = 2131427680;
public final static int		setup_local_remote_mode_local = 2131427679;
public final static int		title_upload_to_cloud				= 2131427708;
public final static int		setup_generation_type_title = 2131427678;
public final static int		setup_generation_type_auto = 2131427677;
public final static int		setup_generation_type_1 = 2131427675;
public final static int		setup_generation_type_2 = 2131427676;
public final static int		setup_report_mail_title = 2131427682;
public final static int		setup_filename_title = 2131427674;
public final static int		setup_filename_option_europe = 2131427671;
public final static int		setup_filename_option_spain = 2131427673;
public final static int		setup_filename_option_france = 2131427672;
/**
 * A third send-mode option is declared further down at 2131427685, between the two options listed
 * here (2131427683 mail, 2131427684 server) and this title at 2131427686.
 */
public final static int		setup_send_mode_title = 2131427686;
public final static int		setup_send_mode_option_server = 2131427684;
public final static int		setup_send_mode_option_mail = 2131427683;

public final static int		e_connecting_bt_socket = 2131427523;
/**
 * The title_ identifiers (2131427703 to 2131427708) and the names without an underscore, such as
 * titledownloadtype and titletext (2131427709 to 2131427713), are separate fields with separate
 * strings.
 */
public final static int		title_download		= 2131427703;
public final static int		title_error				= 2131427704;


/**
 * The message_extract_ identifiers take every value from 2131427617 to 2131427629 with no gaps,
 * one per stage named. They are distinct from the capitalised M_EXTRACT_ and Extract_ fields,
 * whose similar names point to other strings.
 */
public final static int	message_extract_setbaudrate			= 2131427623;
public final static int	message_extract_startcomm				= 2131427624;
public final static int	message_extract_sc_cardtype			= 2131427619;
public final static int	message_extract_sc_data				= 2131427620;
public final static int	message_extract_sc_tcic				= 2131427621;
public final static int	message_extract_sc_tcicc				= 2131427622;
public final static int	message_extract_vu_activity			= 2131427625;
public final static int	message_extract_vu_speed				= 2131427628;
public final static int	message_extract_vu_incidencesfails	= 2131427626;
public final static int	message_extract_vu_resume				= 2131427627;
public final static int	message_extract_vu_techdata			= 2131427629;
public final static int	message_extract_disconnecting			= 2131427617;
public final static int	message_extract_finished				= 2131427618;


public final static int	eslash		= 2131427573;
public final static int	lector		= 2131427596;


/**
 * Three families of fields report how an operation ended. They are these capitalised two
 * (2131427409, 2131427410), the lowercase operationerror and operationok below (2131427646,
 * 2131427647), and check_operation_error and check_operation_finish (2131427481, 2131427482).
 */
public final static int		OperationFinishOK	= 2131427410;
public final static int		OperationFinishError	= 2131427409;
public final static int		ok		= 2131427641;
public final static int		operationok		= 2131427647;
public final static int		operationerror		= 2131427646;

/**
 * These fields, with E_SENDING_FILE above and the three E_ fields further down, cover 2131427345
 * to 2131427356. The one exception is 2131427348, which no field in this class holds.
 */
public final static int		E_CHECKING_CREDENTIALS = 2131427345;
public final static int		E_GETTING_COMPANIES		 = 2131427352;
public final static int		E_COMMAND_APDU		         = 2131427346;
public final static int		E_DRIVER_CARD_EXTRACTED       = 2131427349;
public final static int		E_EXTRACTING       = 2131427350;
public final static int		E_EXTRACT_RESUME       = 2131427351;
public final static int		E_CONNECT_TIME_EXPIRED        = 2131427347;


public final static int		ERROR_CONNECTING				= 2131427342; 
public final static int		FilesRemaining					= 2131427370; 
public final static int		NO_RESPONSE_FROM_VU			= 2131427403;
public final static int		CONTINUITY_ERROR						= 2131427336;
public final static int		NO_RESPONSE_AFTER_SEND			= 2131427402;
public final static int		CHANNEL_BLOCKED_RESTART_BB		= 2131427334;

public final static int		CANNOT_FIND_PINNUMBER				= 2131427332;
public final static int		CANNOT_FIND_PHONENUMBER				= 2131427331;
public final static int		CHECKING_USER				= 2131427335;
public final static int		CONTINUITY_ERROR_INTERNAL				= 2131427337;
public final static int		CRC_ERROR				= 2131427338;
public final static int		DO_DEMO				= 2131427339;
public final static int		FileError				= 2131427368;
public final static int		FileSent				= 2131427369;
public final static int		INVALID_CODE				= 2131427371;
public final static int		METHOD_FREE				= 2131427377;
public final static int		METHOD_PAY				= 2131427378;
public final static int		QUERYING				= 2131427412;
public final static int		READ_COND				= 2131427413;
public final static int		READ_COND_INFO				= 2131427414;
public final static int		CANNOT_CONNECT_MASTER				= 2131427330;

public final static int		ExtractionOkMsg				= 2131427366;
public final static int		ExtractionOkMsgCable				= 2131427367;
public final static int		Mail				= 2131427391;
/**
 * The Extract_ identifiers take every value from 2131427357 to 2131427365, right after
 * ExtractionOkMsg and ExtractionOkMsgCable (2131427366, 2131427367).
 */
public final static int		Extract_Actividad				= 2131427357;
public final static int		Extract_ComputandoFechasExtraccion				= 2131427358;
public final static int		Extract_DatosTecnicos				= 2131427359;
public final static int		Extract_DatosVelocidad				= 2131427360;
public final static int		Extract_Desconectando				= 2131427361;
public final static int		Extract_Finalizado				= 2131427362;
public final static int		Extract_IncidenciasFallos				= 2131427363;
public final static int		Extract_Resumen				= 2131427364;
public final static int		Extract_Tarjeta				= 2131427365;
public final static int		DemoLabel				= 2131427340;
/**
 * Each of the four download modes has a triple of consecutive identifiers: description text,
 * description title and list text. For example, between_two_dates uses 2131427464, 2131427465 and
 * 2131427466, and driver_card uses 2131427520, 2131427521 and 2131427522.
 */
public final static int between_two_dates_description_text = 2131427464;
public final static int between_two_dates_description_title_text = 2131427465;  
public final static int between_two_dates_list_text	 = 2131427466; 	
public final static int from_last_download_description_text = 2131427584;
public final static int from_last_download_description_title_text = 2131427585;
public final static int from_last_download_list_text = 2131427586; 	
public final static int full_download_description_text = 2131427588;
public final static int full_download_description_title_text = 2131427589;
public final static int full_download_list_text	= 2131427590; 	
public final static int driver_card_description_text = 2131427520;
public final static int driver_card_description_title_text = 2131427521;
public final static int driver_card_list_text 	= 2131427522; 	
/**
 * Unlike the four modes above, the card-reader mode has only a description identifier here, with
 * no title or list counterpart.
 */
public final static int cardreader_download_description_text = 2131427475;
public final static int menu_remove_no_uploaded_files = 2131427601; 	
public final static int menu_send_log = 2131427603;
/**
 * In each station pair, TitleBottom is one below TitleTop: the list titles are 2131427691 and
 * 2131427692, the map titles 2131427693 and 2131427694.
 */
public final static int stationList_TitleBottom 	= 2131427691; 	
public final static int stationList_TitleTop 	= 2131427692; 	
public final static int stationMap_TitleBottom 	= 2131427693; 	
public final static int stationMap_TitleTop 		= 2131427694; 	
public final static int menu_display_id 		= 2131427600; 	
public final static int menu_setup_send_mode = 2131427609; 	
public final static int menu_setup_generation_type 		= 2131427606; 	
public final static int menu_setup_filename 			= 2131427605; 	
public final static int menu_setup_local_remote_mode				= 2131427607; 	
public final static int menu_setup_report_mail		 	= 2131427608; 	
/**
 * The error_apdu_ and error_extract_ identifiers on this and the next thirteen lines take every
 * value from 2131427534 to 2131427547.
 */
public final static int error_extract_sc_nocard = 2131427539; 	
public final static int error_extract_vu_signatureerror 	= 2131427547; 	
public final static int error_extract_vu_noinfolastdownload 	= 2131427543; 	
public final static int error_extract_vu_continuityerror 	= 2131427540; 	
public final static int error_extract_vu_errorresume 	= 2131427541; 	
public final static int error_extract_vu_nocompanycardready 			= 2131427542; 	
public final static int error_extract_vu_nosuccededauth 	= 2131427545; 	
public final static int error_apdu_fileidentifierlength2 = 2131427534; 	
public final static int error_extract_crc 			= 2131427536; 	
public final static int error_extract_vu_noperioddefined 		= 2131427544; 	
public final static int error_extract_connectorhang 				= 2131427535; 	
public final static int error_extract_vu_reconnectionretries 		= 2131427546; 	
public final static int error_extract_noresponsefromvu 				= 2131427538; 	
public final static int error_extract_noinitsession 		= 2131427537; 	
/**
 * The twenty-three error_vu_code_ identifiers take every value from 2131427548 to 2131427570 with
 * no gaps. Together with the block above, every value from 2131427534 to 2131427570 is an error_
 * field.
 */
public final static int error_vu_code_serviceNotSupportedInActiveSession 			= 2131427564; 	
public final static int error_vu_code_invalidKey 			= 2131427555; 	
public final static int error_vu_code_requiredTimeDelayNotExpired 		= 2131427560; 	
public final static int error_vu_code_wrongBlockSequenceCounter 	= 2131427570; 	
public final static int error_vu_code_conditionsNotCorrect 	= 2131427549; 	
public final static int error_vu_code_securityAccessDenied 	= 2131427562; 	
public final static int error_vu_code_busyRepeatRequest 				= 2131427548; 	
public final static int error_vu_code_voltageTooHigh 		= 2131427568; 	
public final static int error_vu_code_voltageTooLow 		= 2131427569; 	
public final static int error_vu_code_responseTooLong 		= 2131427561; 	
public final static int error_vu_code_transferDataSuspended 				= 2131427566; 	
public final static int error_vu_code_requestCorrectlyReceived_ResponsePending= 2131427556; 	
public final static int error_vu_code_subFunctionNotSupported 				= 2131427565; 	
public final static int error_vu_code_generalProgrammingFailure = 2131427552; 	
public final static int error_vu_code_generalReject 		= 2131427553; 	
public final static int error_vu_code_incorrectMessageLengthOrInvalidFormat 	= 2131427554; 	
public final static int error_vu_code_requestSequenceError 				= 2131427559; 	
public final static int error_vu_code_serviceNotSupported 	= 2131427563; 	
public final static int error_vu_code_dataNotAvailable 		= 2131427550; 	
public final static int error_vu_code_requestOutOfRange 	= 2131427558; 	
public final static int error_vu_code_exceededNumberOfAttempts 		= 2131427551; 	
public final static int error_vu_code_uploadDownloadNotAccepted 	= 2131427567; 	
public final static int error_vu_code_requestNotAccepted 	= 2131427557; 	
public final static int msgaction 		= 2131427631; 	
public final static int				wait_time_exceeded = 2131427722;

public  final static int bt_not_device_selected = 2131427467;
public final static int 			E_OPEN_SESSION 		= 2131427355;
public final static int 			E_NO_USB_CONNECTION_STABLISHED	= 2131427354;
public final static int 			E_NO_DRIVER_CARD	= 2131427353;

public final static int menu_upload_local_cloud_file = 2131427615;
/**
 * bt_not_enabled (2131427468) is next in value to bt_not_device_selected (2131427467) above, even
 * though the two are declared apart.
 */
public final static int bt_not_enabled = 2131427468;

/**
 * CANCEL holds 2131427328, the lowest value in the class. It is a different field from cancel near
 * the top.
 */
public final static int		CANCEL			= 2131427328;
public final static int		NO_PERIOD_DEFINED	= 2131427401;
public final static int		Password		= 2131427411;
public final static int		Refrescar		= 2131427415;
public final static int		User			= 2131427418;
/**
 * The abc_ identifiers take every value from 2131427419 to 2131427457, one per line, and this run
 * holds the lowest values among the lowercase names. They sit in the same class as the
 * application's other strings.
 */
public final static int abc_action_bar_home_description = 2131427419;
public final static int abc_action_bar_up_description = 2131427420;
public final static int abc_action_menu_overflow_description = 2131427421;
public final static int abc_action_mode_done = 2131427422;
public final static int abc_activity_chooser_view_see_all = 2131427423;
public final static int abc_activitychooserview_choose_application = 2131427424;
public final static int abc_capital_off = 2131427425;
public final static int abc_capital_on = 2131427426;
public final static int abc_font_family_body_1_material = 2131427427;
public final static int abc_font_family_body_2_material = 2131427428;
public final static int abc_font_family_button_material = 2131427429;
public final static int abc_font_family_caption_material = 2131427430;
public final static int abc_font_family_display_1_material = 2131427431;
public final static int abc_font_family_display_2_material = 2131427432;
public final static int abc_font_family_display_3_material = 2131427433;
public final static int abc_font_family_display_4_material = 2131427434;
public final static int abc_font_family_headline_material = 2131427435;
public final static int abc_font_family_menu_material = 2131427436;
public final static int abc_font_family_subhead_material = 2131427437;
public final static int abc_font_family_title_material = 2131427438;
public final static int abc_menu_alt_shortcut_label = 2131427439;
public final static int abc_menu_ctrl_shortcut_label = 2131427440;
public final static int abc_menu_delete_shortcut_label = 2131427441;
public final static int abc_menu_enter_shortcut_label = 2131427442;
public final static int abc_menu_function_shortcut_label = 2131427443;
public final static int abc_menu_meta_shortcut_label = 2131427444;
public final static int abc_menu_shift_shortcut_label = 2131427445;
public final static int abc_menu_space_shortcut_label = 2131427446;
public final static int abc_menu_sym_shortcut_label = 2131427447;
public final static int abc_prepend_shortcut_label = 2131427448;
public final static int abc_search_hint = 2131427449;
public final static int abc_searchview_description_clear = 2131427450;
public final static int abc_searchview_description_query = 2131427451;
public final static int abc_searchview_description_search = 2131427452;
public final static int abc_searchview_description_submit = 2131427453;
public final static int abc_searchview_description_voice = 2131427454;
public final static int abc_shareactionprovider_share_with = 2131427455;
public final static int abc_shareactionprovider_share_with_application = 2131427456;
public final static int abc_toolbar_collapse_description = 2131427457;
/**
 * From here to the end, the lowercase identifiers are listed in character order of their names,
 * and their values rise from 2131427460 to 2131427712. Many of them fill gaps between values
 * declared earlier. For example, buttonGPS (2131427469) lies between back (2131427463) and cancel
 * (2131427473).
 */
public final static int		analisis_tacografos_digitales	= 2131427460;
public final static int		aski_for_free_demo	= 2131427462;
public final static int		buttonGPS		= 2131427469;
public final static int		buttonShowMap		= 2131427470;
public final static int		button_scan		= 2131427471;
public final static int		cable			= 2131427472;
public final static int		card_download		= 2131427474;
public final static int		choosedates		= 2131427484;
public final static int		company_card_required	= 2131427505;
public final static int		descarga		= 2131427507;
public final static int		descarga_tacografos_digitales	= 2131427508;
public final static int		do_datepicker		= 2131427510;
public final static int		dologs			= 2131427513;
public final static int		download_card		= 2131427516;
public final static int		emailbody		= 2131427529;
public final static int		emailsubject		= 2131427531;
public final static int		final_date		= 2131427580;
public final static int		from_last_download	= 2131427583;
public final static int		full_download		= 2131427587;
public final static int		local			= 2131427598;
public final static int		menu_sc_card_test	= 2131427602;
public final static int		menu_upload_file_test	= 2131427614;
public final static int		menu_upload_local_tgd_file	= 2131427616;
public final static int		moreinfo		= 2131427630;
public final static int		noexternalextorage	= 2131427638;
public final static int		online_store		= 2131427642;
public final static int		password		= 2131427649;
public final static int		pending_files		= 2131427651;
public final static int		readingvu		= 2131427658;
public final static int		search_menu_title	= 2131427662;
public final static int		select_peripheral	= 2131427666;
public final static int		select_your_app_prueba	= 2131427668;
/**
 * This is the third send-mode option, declared apart from setup_send_mode_option_server and
 * setup_send_mode_option_mail further up.
 */
public final static int		setup_send_mode_option_tachobank = 2131427685;
public final static int		smartphone_card_reader	= 2131427690;
public final static int		status_bar_notification_info_overflow = 2131427695;
public final static int		tachocable		= 2131427701;
public final static int		test_send_mail		= 2131427702;
public final static int		title_operation_finished	= 2131427705;
public final static int		title_other_devices	= 2131427706;
public final static int		title_paired_devices	= 2131427707;
public final static int		titletachocable		= 2131427711;
/**
 * titletachovip (2131427712) ends the rising run. The highest value in the class, 2131427723,
 * belongs to waiting_smartcard, declared earlier.
 */
public final static int		titletachovip		= 2131427712;

}
