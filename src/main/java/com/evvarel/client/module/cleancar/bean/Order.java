/*
 * A serializable order request holding position, two address parts, deadline, car id, service
 * item, description and city code. Its getters and setters copy values through with no checks.
 * Unset strings are null and unset ints are 0.
 */
package com.evvarel.client.module.cleancar.bean;

import java.io.Serializable;

public class Order implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized Order data readable as long as the class changes
	 * compatibly.
	 */
	private static final long serialVersionUID = 2916036060418581506L;
	private String position;
	private String address_part1;
	private String address_part2;
	private String deadline;
	/**
	 * Like service_item, this is an int that reads back as 0 until set, so 0 cannot be told apart
	 * from "not set".
	 */
	private int car_id;
	private int service_item;
	private String description;
	private String city_code;



	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getAddress_part1() {
		return address_part1;
	}

	public void setAddress_part1(String address_part1) {
		this.address_part1 = address_part1;
	}

	public String getAddress_part2() {
		return address_part2;
	}

	public void setAddress_part2(String address_part2) {
		this.address_part2 = address_part2;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public int getCar_id() {
		return car_id;
	}

	public void setCar_id(int car_id) {
		this.car_id = car_id;
	}

	public int getService_item() {
		return service_item;
	}

	public void setService_item(int service_item) {
		this.service_item = service_item;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}
}
