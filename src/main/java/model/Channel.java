/*
 * Holds one row of the channel table as ChannelManager writes and reads it: id, name, type,
 * display order and a selected flag. The flag is an int; ChannelManager writes 1 for the channels
 * it shows and reads back only rows where it equals 1.
 */
package model;

/**
 * 频道
 */
public class Channel {
	private int id;
	private String name;
	private String type;
	private int orderId;
	private int selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}
