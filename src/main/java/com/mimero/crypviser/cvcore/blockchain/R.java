package com.mimero.crypviser.cvcore.blockchain;

public final class R {

	private R()
	{

	}

	public static final class string {
		public static final int app_name = 2131820664;

		private string(){

		}
	}
}
