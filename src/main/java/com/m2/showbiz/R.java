package com.m2.showbiz;

public final class R {
	private R() {}
	public static final class anim {
		public static int loading_bg=0x7f010021;
		public static int loading_icon=0x7f010022;
		private anim() {}
	}
	public static final class drawable {
		
		public static int app_icon=0x7f080094;
		public static int game_default=0x7f080129;
		public static int push_icon=0x7f0801a2;
		public static int xiaoloading=0x7f0801ba;
		public static int xiaoloading_bg=0x7f0801bb;
		private drawable() {}
	}
	public static final class id {
		
		public static int MediaView=0x7f0a0006;
		public static int cancel=0x7f0a00cd;
		public static int frameGameLayout=0x7f0a014d;
		public static int ivLogo=0x7f0a01a6;
		public static int loadingBg=0x7f0a01c7;
		public static int loadingIcon=0x7f0a01c8;
		public static int loadingView=0x7f0a01c9;
		public static int loading_txt=0x7f0a01ca;
		public static int mediaGameView=0x7f0a01e3;
		public static int pbDownload=0x7f0a0233;
		public static int tvProcess=0x7f0a02f9;
		public static int videowiew=0x7f0a0338;
		private id() {}
	}
	public static final class layout {
		
		public static int media_view=0x7f0d0084;
		
		public static int update=0x7f0d00d4;
		public static int update2=0x7f0d00d5;
		public static int update_so=0x7f0d00d6;
		private layout() {}
	}
	public static final class mipmap {
		public static int icon=0x7f0f0000;
		public static int icon_jm=0x7f0f0001;
		public static int icon_jm_round=0x7f0f0002;
		public static int icon_round=0x7f0f0003;
		private mipmap() {}
	}
	
	public static final class string {
		public static int app_name=0x7f120058;
		
		public static int default_web_client_id=0x7f1200a0;
		public static int gcm_defaultSenderId=0x7f1200ce;
		public static int google_api_key=0x7f1200cf;
		public static int google_app_id=0x7f1200d0;
		public static int google_crash_reporting_api_key=0x7f1200d1;
		public static int google_storage_bucket=0x7f1200d2;
		
		public static int ldt2_logined=0x7f1200d8;
		public static int ldt_camera_permission=0x7f1200d9;
		public static int ldt_cancel=0x7f1200da;
		public static int ldt_checkNet=0x7f1200db;
		public static int ldt_checking=0x7f1200dc;
		public static int ldt_confirm=0x7f1200dd;
		public static int ldt_connectAgain=0x7f1200de;
		public static int ldt_download=0x7f1200df;
		public static int ldt_downloadFailure=0x7f1200e0;
		public static int ldt_downloaded=0x7f1200e1;
		public static int ldt_fileDownloaded=0x7f1200e2;
		public static int ldt_finish=0x7f1200e3;
		public static int ldt_installing=0x7f1200e4;
		public static int ldt_leaveMsg=0x7f1200e5;
		public static int ldt_loading=0x7f1200e6;
		public static int ldt_lowVersion=0x7f1200e7;
		public static int ldt_open_permissions_tip=0x7f1200e8;
		public static int ldt_permissionWarn=0x7f1200e9;
		public static int ldt_selectImage=0x7f1200ea;
		public static int ldt_storage_permission=0x7f1200eb;
		public static int ldt_update=0x7f1200ec;
		public static int ldt_useCamera=0x7f1200ed;
		public static int project_id=0x7f120279;
		private string() {}
	}

}
