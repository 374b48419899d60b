/*
 * Overwrites the stored signs with the activity's signs list on a separate thread: it clears the
 * table, inserts the list and closes the DAO.
 */
package com.dordador.textimage;

import com.dordador.textimage.db.SignDao;

final class SignSaveThread extends Thread{
	
	final CreateNewImageActivity activity;
	
	SignSaveThread(CreateNewImageActivity activity)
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
