/*
 * Value class behind every concrete command in this package. Each constructor sets the four header
 * bytes. The five-argument forms add either an expected length or a data body, never both.
 */
package valrotix.card.apdu;

public class BaseApdu implements Apdu{

	private final byte cla;
	private final byte ins;
	private final byte p1;
	private final byte p2;
	/**
	 * Zero unless the expected-length constructor is used.
	 */
	private int le;
	
	/**
	 * Left null when built without a body, so getData can return null, as it does for read,
	 * certificate and signature commands.
	 */
	private byte[] data;
	
	public BaseApdu(byte cla, byte ins, byte p1, byte p2){
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		this.le = 0;
	}
	
	public BaseApdu(byte cla, byte ins, byte p1, byte p2, int le){
		this(cla, ins, p1, p2);
		this.le = le;
	}
	
	public BaseApdu(byte cla, byte ins, byte p1, byte p2, byte[] data){
		this(cla, ins, p1, p2);
		this.data = data;
	}
	
	@Override
	public byte getP1() {		
		return p1;
	}

	@Override
	public byte[] getData() {
		return data;
	}
	
	@Override
	public byte getP2() {		
		return p2;
	}

	@Override
	public byte getCla() {
		return cla;
	}

	@Override
	public byte getIns() {		
		return ins;
	}
	
	@Override
	public int getLe(){
		return le;
	}
}
