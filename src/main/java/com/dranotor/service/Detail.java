package com.dranotor.service;

import java.io.Serializable;

/**
 * One step of a route: walking (named Andar) or a bus line, with its times, ends and distance.
 */
public class Detail implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected String startTime;
	protected String endTime;
	protected String from;
	protected String to;
	protected String distance;

	/**
	 * The destination entry that ends the route summary; its from holds the destination.
	 */
	public static class DestinoDetail extends Detail {
		private static final long serialVersionUID = 1L;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
