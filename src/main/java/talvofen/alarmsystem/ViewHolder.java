/*
 * Keeps an ImageView, a title TextView and an int id together in one object, with getters and
 * setters for each.
 */
package talvofen.alarmsystem;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder{
	
	int id;
	ImageView image;
	TextView text_titulo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * This constructor and the no-argument one leave id at 0 until setId is called.
	 */
	public ViewHolder(ImageView image, TextView text_titulo) {
		this.image = image;
		this.text_titulo = text_titulo;
	}
	
	public ViewHolder(int id,ImageView image, TextView text_titulo) {
		this.id = id;
		this.image = image;
		this.text_titulo = text_titulo;
	}
	
	public void setImage(ImageView image) {
		this.image = image;
	}

	public TextView getText_titulo() {
		return text_titulo;
	}

	public void setText_titulo(TextView text_titulo) {
		this.text_titulo = text_titulo;
	}

	public ImageView getImage() {
		return image;
	}

	public ViewHolder() {
		super();
	}
}
