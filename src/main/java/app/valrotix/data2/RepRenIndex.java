package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;

/**
 * Clase "abstracta" para soportar los datos comunes de los bloques de información que
 * tienen la información compuesta de RepIndex y RenIndex
 */
public abstract class RepRenIndex implements Processor {

	protected RepIndex repIndex;

    protected RenIndex renIndex;

	public RepRenIndex() {
	}

    @Override
    public int getCount() {
        // Byte length of both indexes together. It only works after process, because both fields
        // stay null until then.
        return repIndex.getCount() + renIndex.getCount();
    }

    @Override
    public void process(byte[] buffer, int offset, Generation generation) {
        // The rep index is read first and the ren index starts right after it, so this order must
        // match the byte layout.
        repIndex = new RepIndex();
        repIndex.process(buffer, offset, generation);
        offset += repIndex.getCount();
        renIndex = new RenIndex();
        renIndex.process(buffer, offset, generation);
    }

	/**
	 * Retorna el identificador alfanumérico del bloque
	 */
	public abstract String getIdentifier();

	public RenIndex getRenIndex() {
		return renIndex;
	}

	public RepIndex getRepIndex() {
		return repIndex;
	}

    @Override
    public String toString() {
        return "RepIdx/RenIdx:" + this.repIndex + "/" + this.renIndex;
    }
}
