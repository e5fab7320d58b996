/*
 * Parses five consecutive sections, VehicleBlockList, CertificateBlockList, DataBlock,
 * ActivityEntryList and GenerationCounterList, each at the offset where the previous one ended,
 * then hands the rest to processPayload. The four list types take the generation at construction,
 * so their element layouts follow it.
 */
package app.valrotix.data2;

import valrotix.data.Generation;

public class VuDataBlock extends BaseTimedRecord {

	protected VehicleBlockList driverBlock;
	protected CertificateBlockList vehicleBlock;
	protected DataBlock sensorBlock;
	protected ActivityEntryList gnssBlock;
	protected GenerationCounterList signatureBlock;

	@Override
	public void process(byte[] buffer, int offset, Generation generation) {
		// Passes the starting offset to onIndexChanged before the local offset moves.
		onIndexChanged(offset);

		driverBlock = new VehicleBlockList(generation);
		driverBlock.process(buffer, offset, generation);
		offset += driverBlock.getCount();

		vehicleBlock = new CertificateBlockList(generation);
		vehicleBlock.process(buffer, offset, generation);
		offset += vehicleBlock.getCount();

		sensorBlock = new DataBlock();
		sensorBlock.process(buffer, offset, generation);
		offset += sensorBlock.getCount();

		gnssBlock = new ActivityEntryList(generation);
		gnssBlock.process(buffer, offset, generation);
		offset += gnssBlock.getCount();

		signatureBlock = new GenerationCounterList(generation);
		signatureBlock.process(buffer, offset, generation);
		offset += signatureBlock.getCount();

		processPayload(buffer, offset, generation);
	}

	/**
	 * Valid only after process; it adds the delegate's size to the five sections.
	 */
	public int getTotalLength() {
		return driverBlock.getCount() + vehicleBlock.getCount()
				+ sensorBlock.getCount() + gnssBlock.getCount()
				+ signatureBlock.getCount() + getDelegate().getCount();
	}
}
