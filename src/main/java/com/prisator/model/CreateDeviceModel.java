/*
 * Builds a nested request body for creating a device. Nearly every field is a fixed default:
 * enabled, a softphone device type, PCMU and PCMA audio codecs, VP8 video, a 360-second expiry,
 * contact invite format and password method. Only the name and the SIP username and password are
 * set through setters. Every nested part is created eagerly, so none of them is null.
 */
package com.prisator.model;

public class CreateDeviceModel {
	public final Data data = new Data();

	public class Data {
		private String name;
		public final Boolean enabled = true;
		public final String device_type = "softphone";
		public final Media media = new Media();
		public final Sip sip = new Sip();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public class Media {

		public final Audio audio = new Audio();

		public final Video video = new Video();

	}

	public class Video {
		public final String[] codecs = {"VP8"};
	}

	public class Audio {
		public final String[] codecs = {"PCMU", "PCMA"};
	}

	public class Sip {
		private String username;

		private String password;

		public final int expire_seconds = 360;

		public final String invite_format = "contact";
		public final String method = "password";

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

	}
}
