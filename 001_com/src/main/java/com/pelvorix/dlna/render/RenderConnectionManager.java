package com.pelvorix.dlna.render;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.connectionmanager.ConnectionManagerService;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.common.util.MimeType;

public class RenderConnectionManager extends ConnectionManagerService {

	protected static final List<MimeType> supportedTypes = new ArrayList<MimeType>();

	static {
		supportedTypes.clear();
		supportedTypes.add(new MimeType("*", "*"));
	}

	public RenderConnectionManager() {
		registerTypes();
	}

	private void registerTypes() {
		for (final MimeType type : supportedTypes) {
			try {
				sinkProtocolInfo.add(new ProtocolInfo(type));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
