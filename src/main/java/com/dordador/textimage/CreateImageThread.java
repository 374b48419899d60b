package com.dordador.textimage;

import com.dordador.textimage.db.SignDao;

final class CreateImageThread extends Thread{
	
	final CreateNewImageActivity activity;
	
	CreateImageThread(CreateNewImageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run() {
		SignDao dao = new SignDao(activity.getBaseContext());
		dao.clearSigns();
		dao.insertSigns(activity.signs);
		dao.close();
	}		
}
