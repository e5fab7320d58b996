/*
 * Reads a second-generation preamble made of a one-byte header, a 2-byte length field and a 2-byte
 * record count, and logs when that count exceeds one.
 */
package app.valrotix.data;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;
import valrotix.util.Logger;
import valrotix.util.LoggerFactory;

/**
 * Header, length field and record count are only read from second-generation data;
 * otherwise header and body are null.
 */
public abstract class AbstractSizedRecord implements Processor {
	private static Logger logger = LoggerFactory.getInstance();

	protected OneByteField header;
	protected SizedIntValue body;
	protected int recordCount;


	@Override
	public int getCount() {
		if (header == null) {
			return 0;
		} else {
			// The trailing 2 is the record-count field, so a parsed preamble totals 1 + 2 + 2 = 5,
			// and 0 for other generations.
			return header.getSize() + body.getCount() + 2;
		}
	}

	@Override
	public void process(byte buf[], int o, Generation g) {
		if (Generation.SECOND.equals(g)) {
			header = new OneByteField();
			header.parse(buf, o);
			o+=header.getSize();
			body = new SizedIntValue(2);
			body.process(buf, o, g);
			o+=body.getCount();
			int size = DataUtils.bytesToInt(buf,o,2);
			this.recordCount = size;
			if(size>1) {
				logger.log("ERRO", "Esto no deberia pasar en VUDownloadActivityData. size: "+size);
			}
		} else {
			this.header = null;
			this.body = null;
		}
	}

}
