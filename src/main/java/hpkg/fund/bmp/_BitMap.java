package hpkg.fund.bmp;

import hpkg.fund.voxels.HConstVoxels;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class manipulates bitmap file. <BR><BR>
 *
 * Example:<BR>
 * [1] Load bitmap file<BR>
 * <PRE>
 * DataInputStream bmp;
 * bmp = new DataInputStream(getClass().getResourceAsStream(bmp file name));
 * _BitMap core = new _BitMap();
 * try{
 * 	core.readBmp(bmp);
 * // If you don't get assigned bitmap data from InputStream like network , there cause an exception of IOException or ..
 * }catch(HNotBmpException e){
 *   If you don't read bitmap data , there cause a exception of HNotBmpException
 * }
 * </PRE>
 *
 *
 * [2] Output bitmap file
 * <PRE>
 * _BitMap core = new _BitMap();
 * core.mkBmp(width , height , depth);
 * // come here draw bitmap data...
 * 
 * DataOutputStream bmp;
 * bmp = new DataOutputStream(fileOutputStream);
 * core.writeBmp(bmp);
 * </PRE>
 *  
 *
 *
 * [3] Setting pixel data
 * <PRE>
 * _BitMap core = new _BitMap();
 * core.mkBmp(width , hright , HConstVoxels.Depth.BP8);
 * core.setValue(int x , int y , int value);
 * </PRE>
 *
 *
 * [4] Getting pixel data
 * <PRE>
 * _BitMap core = new _BitMap();
 * int value = core.getValue(int x , int y);
 * </PRE>
 */
final class _BitMap {
	
	private static final int BI_RGB       = 0;
	private static final int BI_RLE8      = 1;
	private static final int BI_RLE4      = 2;
	private static final int BI_BITFIELDS = 3;
	
	// Handled pixel data of 8bit colour.
	private byte[] icm_vram;
	// Handled pixel data of 24bit colour.
	private int[] dcm_vram;
	
	
	/**
	 * @return 	Returns width of bitmap data.
	 */
	final int xsize(){
		return biWidth;
	}
	
	/**
	 * @return 	Returns height of bitmap data.
	 */
	final int ysize(){
		return biHeight;
	}
	
	/**
	 * @return Returns bit depth of bitmap colour.
	 */
	final HConstVoxels.Depth depth(){
		// Every bit count other than 24 counts as BP8. 1-bit and 4-bit data are unpacked into one
		// byte per pixel in icm_vram.
		return (biBitCount == 24 ? HConstVoxels.Depth.BP32 : HConstVoxels.Depth.BP8);
	}
	
	/**
	 * Returns pixel data of assigned.
	 * 
	 * @param x x coordinate.
	 * @param y y coordinate.
	 * @return	Returns pixel data.<BR> 
	 *          It means palette number in case 8bit colour. 
	 *          It means data that B of high bit, G of middle bit,  
	 *          R of low bit in case 16M(24bit-colour) colour.
	 */
	final int getValue(int x , int y){
		switch(depth()){
		// The mask returns the palette index as 0..255 rather than a negative byte.
		case BP8	: return icm_vram[y*xsize()+x] & 0xFF;
		default		: return dcm_vram[y*xsize()+x];
		}
	}
	
	/**
	 * Set up pixel data.
	 * 
	 * @param x x coordinate.
	 * @param y y coordinate.
	 * @param value pixel data.<BR> 
	 *        It means palette number in case 8bit colour. 
	 *        It means data that B of high bit, G of middle bit,  
	 *        R of low bit in case 16M(24bit-colour) colour.
	 */
	final void setValue(int x , int y , int value){
		switch(depth()){
		case BP8:
			// Only the low 8 bits of value are kept.
			icm_vram[y*xsize()+x] = (byte)value;
			break;
		default:
			dcm_vram[y*xsize()+x] = value;
		}
	}
	
	private static final int readWORD(DataInputStream bmpin_) throws IOException{
		// Little-endian, low byte first. The result is 0..65535.
		return bmpin_.readUnsignedByte() | (bmpin_.readUnsignedByte() << 8);
	}
	
	private static final int readDWORD(DataInputStream bmpin_) throws IOException{
		// Low word first. A value with the top bit set comes back negative.
		return readWORD(bmpin_) | (readWORD(bmpin_) << 16);
	}
	
	private static final void writeWORD(DataOutputStream bmpout_ , short value_) throws IOException{
		// Low byte first, matching readWORD.
		int w0 = value_ & 0x00FF;
		int w1 = (value_ >>> 8) & 0x00FF;
		
		bmpout_.writeByte(w0);
		bmpout_.writeByte(w1);
	}
	
	private static final void writeDWORD(DataOutputStream bmpout_ , int value_) throws IOException{
		int w0 = value_ & 0x0000FFFF;
		int w1 = (value_ >>> 16) & 0x0000FFFF;
		
		writeWORD(bmpout_ , (short)w0);
		writeWORD(bmpout_ , (short)w1);
	}
	
	/**
	 * Get in bitmap file data.
	 * 
	 * @param bmpin_ InputStream of bitmap file.
	 * @throws HNotBmpException The file is not bitmap file.
	 */
	final void readBmp(DataInputStream bmpin_) throws IOException , HNotBmpException{
		// Order matters. readHeader sets the sizes and nColorData, readPallete allocates the pixel
		// array and moves the stream to bfOffBits, and readPixelData fills that array.
		this.readHeader(bmpin_);
		this.readPallete(bmpin_);
		this.readPixelData(bmpin_);
	}
	
	/**
	 * Output bitmap file.
	 * @param bmpout_
	 */
	final void writeBmp(DataOutputStream bmpout_) throws IOException{
		this.writeHeader(bmpout_);
		this.writePallete(bmpout_);
		this.writePixelData(bmpout_);
	}
	
	/**
	 * Build bitmap data.
	 * 
	 * @param 	width_
	 * @param 	hright_
	 * @param 	depth_
	 */
	final void mkBmp(int width_ , int hright_ , HConstVoxels.Depth depth_){
		int bitCount;
		// Any depth other than BP8 produces a 24-bit bitmap.
		if(depth_ == HConstVoxels.Depth.BP8)
			bitCount = 8;
		else
			bitCount = 24;
		this.mkHeader(width_, hright_, bitCount);
		this.mkPallete();
	}
	
	/* File Header */
	private static final int sizeofBITMAPFILEHEADER = 14;
	
	private int bfTYPE;      /* offset 0 : 格式種別 */
	private int bfSize;      /* offset 2 : ファイルサイズ */
	private int bfReserved1; /* offset 6 : 予約場所1 */
	private int bfReserved2; /* offset 8 : 予約場所2 */
	private int bfOffBits;   /* offset 10: 画像データへのオフセット */
	
	/* Bitmap Header */
	private static final int sizeofBITMAPINFOHEADER = 40;
	
	private int biSize;          /* offset 14: ヘッダサイズ */
	private int biWidth;         /* offset 18: X 軸のサイズ */
	private int biHeight;        /* offset 22: Y 軸のサイズ */
	private int biPlanes;        /* offset 26: プレーン数 */
	private int biBitCount;      /* offset 28: 一画像当たりのビット数 */
	private int biCompression;   /* offset 30: 圧縮形式 */
	private int biSizeImage;     /* offset 34: 画像データのサイズ */
	private int biXPelsPerMeter; /* offset 38: X 軸の推奨解像度 */
	private int biYPelsPerMeter; /* offset 42: Y 軸の推奨解像度 */
	private int biClrUsed;       /* offset 46: 表示に使用するパレット数 */
	private int biClrImportant;  /* offset 50: 表示に使用する際の重要なパレット数 */
	
	/* Bitmap ColorData */
	private int nColorData;
	private byte[] red;
	private byte[] green;
	private byte[] blue;
	
	private final void readHeader(DataInputStream bmpin_) throws IOException , HNotBmpException{
		
		/* ファイルタイプの取得 */
		if((bmpin_.readUnsignedByte() != 66)||(bmpin_.readUnsignedByte() != 77)){
			throw new HNotBmpException("Invalid bitmap tag");
		}
		
		/* ファイルヘッダの取得 */
		this.bfSize      = readDWORD(bmpin_);
		this.bfReserved1 = readWORD(bmpin_);
		this.bfReserved2 = readWORD(bmpin_);
		this.bfOffBits   = readDWORD(bmpin_);
		
		/* ビットマップヘッダの取得 */
		this.biSize          = readDWORD(bmpin_);
		this.biWidth         = readDWORD(bmpin_);
		this.biHeight        = readDWORD(bmpin_);
		this.biPlanes        = readWORD(bmpin_);
		this.biBitCount      = readWORD(bmpin_);
		this.biCompression   = readDWORD(bmpin_);
		this.biSizeImage     = readDWORD(bmpin_);
		this.biXPelsPerMeter = readDWORD(bmpin_);
		this.biYPelsPerMeter = readDWORD(bmpin_);
		this.biClrUsed       = readDWORD(bmpin_);
		this.biClrImportant  = readDWORD(bmpin_);
		// Header bytes beyond the 40-byte info header are skipped so the palette read starts in
		// place.
		if(this.biSize > sizeofBITMAPINFOHEADER) bmpin_.skipBytes(this.biSize - sizeofBITMAPINFOHEADER);
		
		// Non-positive sizes are refused, so a bitmap stored top-down with a negative height is
		// rejected. The product must fit in an int because it becomes the length of the pixel
		// array allocated in readPallete.
		if(this.biWidth <= 0 || this.biHeight <= 0
				|| (long)this.biWidth * this.biHeight > Integer.MAX_VALUE){
			throw new HNotBmpException("Invalid bitmap size");
		}
		// The palette arrays are sized from this count, and an 8-bit index can address at most 256
		// entries.
		if(this.biClrUsed < 0 || this.biClrUsed > 256){
			throw new HNotBmpException("Invalid palette size");
		}
		
		/* カラーデータ数 */
		if(this.biClrUsed != 0) this.nColorData = this.biClrUsed;
		else{
			switch(this.biBitCount){
			case  1: this.nColorData =   2; break;// モノクロ
			case  4: this.nColorData =  16; break;// 16 Color
			case  8: this.nColorData = 256; break;// 256 Color
			case 24: this.nColorData =   0; break;// フルカラー
			default: throw new IOException("This color is not implemented.");
			}
		}
	}
	
	private final void writeHeader(DataOutputStream bmpout_) throws IOException{
		/* ファイルヘッダの書込み */
		bmpout_.writeByte(0x42);
		bmpout_.writeByte(0x4D);
		writeDWORD(bmpout_ , this.bfSize);
		writeWORD(bmpout_ , (short)this.bfReserved1);
		writeWORD(bmpout_ , (short)this.bfReserved2);
		writeDWORD(bmpout_ , this.bfOffBits);
		
		/* ビットマップヘッダの書込み */
		writeDWORD(bmpout_ , this.biSize);
		writeDWORD(bmpout_ , this.biWidth);
		writeDWORD(bmpout_ , this.biHeight);
		writeWORD(bmpout_ , (short)this.biPlanes);
		writeWORD(bmpout_ , (short)this.biBitCount);
		writeDWORD(bmpout_ , this.biCompression);
		writeDWORD(bmpout_ , this.biSizeImage);
		writeDWORD(bmpout_ , this.biXPelsPerMeter);
		writeDWORD(bmpout_ , this.biYPelsPerMeter);
		writeDWORD(bmpout_ , this.biClrUsed);
		writeDWORD(bmpout_ , this.biClrImportant);
	}
	
	/**
	 * Build bitmap header.
	 * 
	 * @param 	width_
	 * @param 	hright_
	 * @param 	bitcount_
	 */
	private final void mkHeader(int width_ , int hright_ , int bitcount_){
		
		/* ヘッダサイズの計算 */
		int headerSize = sizeofBITMAPFILEHEADER + sizeofBITMAPINFOHEADER;
		/* ファイルヘッダの作成 */
		int inWidth = width_ * bitcount_;
		
		// Rows are padded to a multiple of 4 bytes. For width 10 at 24 bits, inWidth is 240 bits.
		// 240/32*4 gives 28 bytes, and addWidth adds 4, so a row is 32 bytes: 30 of data and 2 of
		// padding.
		int addWidth = (inWidth + 31) / 32 * 4 - inWidth / 32 * 4; 
		this.nColorData = (bitcount_ == 8 ? 256 : 0);
		// The headers take 54 bytes, plus 4 bytes per palette entry. That gives 1078 for 8-bit and
		// 54 for 24-bit.
		this.bfOffBits = headerSize + 4 * this.nColorData;
		this.bfSize    = this.bfOffBits + ((inWidth / 32 * 4) + addWidth) * hright_;
		
		/* ビットマップヘッダの作成 */
		this.biSize          = 40;
		this.biWidth         = width_;
		this.biHeight        = hright_;
		this.biPlanes        = 1;
		this.biBitCount      = bitcount_;
		this.biCompression   = _BitMap.BI_RGB;
		this.biSizeImage     = ((inWidth / 32 * 4) + addWidth) * hright_;
		this.biXPelsPerMeter = 2925;
		this.biYPelsPerMeter = 2925;
		this.biClrUsed       = this.nColorData;
	}
	
	private void readPallete(DataInputStream bmpin_) throws IOException{
		
		/* カラーデータの取得 */
		if(this.biBitCount == 24){
			// For 24-bit data, any palette entries present are skipped rather than stored.
			this.dcm_vram = new int[this.biWidth*this.biHeight];
			bmpin_.skipBytes(4 * this.nColorData);
		}else{
			this. red = new byte[nColorData];
			this.green = new byte[nColorData];
			this. blue = new byte[nColorData];
			for(int i = 0; i < nColorData; i++){
				this. blue[i] = bmpin_.readByte();
				this.green[i] = bmpin_.readByte();
				this.  red[i] = bmpin_.readByte();
				bmpin_.skipBytes(1);
			}	
			this.icm_vram = new byte[this.biWidth*this.biHeight];
		}
		// Skips any bytes between the end of the palette and bfOffBits, so pixel reading starts at
		// the declared offset. A zero or negative gap skips nothing.
		int gap = this.bfOffBits - (sizeofBITMAPFILEHEADER + this.biSize + 4 * this.nColorData);
		if(gap > 0) bmpin_.skipBytes(gap);
	}
	
	private void writePallete(DataOutputStream bmpout_) throws IOException{
		
		if(this.nColorData != 0){
			for(int i = 0; i < nColorData; i++){
				bmpout_.writeByte(this. blue[i]);
				bmpout_.writeByte(this.green[i]);
				bmpout_.writeByte(this.  red[i]);
				bmpout_.writeByte(0);
			}	
		}
	}
	
	/**
	 * Build palette data.
	 */
	private void mkPallete(){
		
		/* カラーデータの生成 */
		if(this.nColorData == 0){
			this.dcm_vram = new int[this.biWidth*this.biHeight];
		}else{
			this. red = new byte[nColorData];
			this.green = new byte[nColorData];
			this. blue = new byte[nColorData];
			for(int i = 0; i < nColorData; i++){
				// The default palette is a grey ramp: entry i has red, green and blue all equal to
				// i.
				this.  red[i] = this.green[i] = this.blue[i] = (byte)i;
				
			}	
			this.icm_vram = new byte[this.biWidth*this.biHeight];
		}
	}
	
	private void readFullColor(DataInputStream bmpin_ , int width_ , int height_ , int[] tbuffer_) throws IOException{
		
		// Each row is padded to the next multiple of 4 bytes. Width 10 gives 30 bytes, so skip is
		// 2.
		int skip = ((width_*3) % 4) != 0 ? 4 - (width_*3) % 4 : 0;
		for(int ycnt = 0; ycnt < height_; ycnt++){
			// File rows run from bottom to top. hy flips them, so row 0 of the buffer is the top
			// of the image, which is the row getValue and setValue use for y = 0.
			int hy = (height_-1-ycnt);
			for(int xcnt = 0; xcnt < width_; xcnt++){
				int b = bmpin_.readUnsignedByte();
				int g = bmpin_.readUnsignedByte();
				int r = bmpin_.readUnsignedByte();
				// B goes to the high byte and R to the low byte, the layout getValue returns.
				tbuffer_[hy*width_ + xcnt] = (b << 16)|(g << 8)|(r << 0);
			}
			bmpin_.skipBytes(skip);
		}
	}
	
	private void writeFullColor(DataOutputStream bmpout_ , int width_ , int height_ , int[] tbuffer_) throws IOException{
		
		int skip = ((width_*3) % 4) != 0 ? 4 - (width_*3) % 4 : 0;
		for(int ycnt = 0; ycnt < height_; ycnt++){
			int hy = (height_-1-ycnt);
			for(int xcnt = 0; xcnt < width_; xcnt++){
				int value = tbuffer_[hy*width_ + xcnt];
				// This splits the B-high, R-low value back into the file order B, G, R.
				int b = (value >> 16) & 0x000000FF;
				int g = (value >>  8) & 0x000000FF;
				int r = (value >>  0) & 0x000000FF;
				
				bmpout_.writeByte(b);
				bmpout_.writeByte(g);
				bmpout_.writeByte(r);
			}
			for(int xcnt = 0; xcnt < skip; xcnt++){
				bmpout_.writeByte(0);
			}
		}
	}
	
	private void readMonoColor(DataInputStream bmpin_ , int width_ , int height_ , byte[] tbuffer_) throws IOException{
		
		// Each row takes (width+7)/8 bytes. Width 10 uses 2 bytes and is padded by 2.
		int skip = ((width_+7)/8) %4 != 0 ? 4 - (((width_+7)/8) %4): 0;
		
		for(int ycnt = 0; ycnt < height_; ycnt++){
			int hy = (height_-1-ycnt);
			int icnt = 0;
			int bit, byteValue;
			for(int j = 0; j < width_ / 8; j++){
				byteValue = bmpin_.readByte();
				
				bit = (1 << 7);
				for(int xcnt = 0; xcnt < 8; xcnt++){
					// Each bit is stored as palette index 0 or 1, most significant bit first.
					tbuffer_[hy*width_ + icnt] = (byte)((byteValue & bit) >> (7-xcnt));
					icnt++;
					bit >>= 1;
				}
			}
			
			if (width_ % 8 != 0){
				byteValue = bmpin_.readByte();
				bit = (1 << 7);
				for(int xcnt = 0; xcnt < width_ % 8; xcnt++){
					tbuffer_[hy*width_ + icnt] = (byte)((byteValue & bit) >> (7-xcnt));
					bit >>= 1;
					icnt++;
				}
			}
			bmpin_.skipBytes(skip);
		}
	}
	
	private void read16Color(DataInputStream bmpin_ , int width_ , int height_ , byte[] tbuffer_) throws IOException{
		
		/* カラーデータの読込み */
		int skip = (((width_ + 1) / 2) % 4) != 0 ? 4 - (((width_ + 1) / 2) % 4) : 0;
		
		for(int ycnt = 0; ycnt < height_; ycnt++){
			int hy = (height_-1-ycnt);
			int icnt = 0;
			int byteValue = 0;
			for(int j = 0; j < width_ / 2; j++){
				byteValue = bmpin_.readByte();
				tbuffer_[hy*width_ + icnt] = (byte)((byteValue & 0x00F0) >> 4); icnt++;
				tbuffer_[hy*width_ + icnt] = (byte)((byteValue & 0x000F)     ); icnt++;
			}
			
			if(width_ % 2 != 0){
				byteValue = bmpin_.readByte();
				tbuffer_[hy*width_ + icnt] = (byte)((byteValue & 0x00F0) >> 4);
			}
			bmpin_.skipBytes(skip);
		}
	}
	
	/**
	 * Every RLE write goes through here, so a corrupt run or delta raises IOException instead of
	 * writing outside the buffer.
	 */
	private static int rleIndex(int index_ , byte[] tbuffer_) throws IOException{
		if(index_ < 0 || index_ >= tbuffer_.length){
			throw new IOException("RLE data out of range");
		}
		return index_;
	}
	
	private void read16ColorRLE(DataInputStream bmpin_ , int width_ , int height_ , byte[] tbuffer_) throws IOException{
		
		int pushed = 0;
		int hry = height_ - 1;
		int istart = hry*width_;
		int i = 0;
		
		// The budget is the pixel byte count, bfSize minus bfOffBits. pushed counts every byte
		// consumed, including escapes and padding, so a stream with no end marker stops here.
		while(pushed < bfSize - bfOffBits){
			int code0 = bmpin_.readUnsignedByte();
			int code1 = bmpin_.readUnsignedByte();
			pushed += 2;
			
			if(code0 > 0){/* ラン * */
				for(int xcnt = 0; xcnt < code0; xcnt++){
					// A run alternates the high and low nibble of code1, starting with the high
					// one.
					tbuffer_[rleIndex(istart + i , tbuffer_)] = ((xcnt % 2) == 0 ? (byte)((code1 & 0x00F0) >> 4) : (byte)(code1 & 0x000F));
					i++;
				}
			}else{/* エンコード */
				switch(code1){
				case 0:	/* 行終端 */
					hry--;
					istart = hry*width_;
					i = 0;
					// Moving past the top row ends decoding.
					if(hry >= 0) continue;
					return;
					
				case 1:	/* ビットマップ終端 */
					return;
					
				// dx moves right within the row. dy moves that many rows toward the top of the
				// image, which means lower indices because the buffer holds the top row first.
				case 2:	/* カーソル移動 */
					int dx = bmpin_.readUnsignedByte();
					int dy = bmpin_.readUnsignedByte();
					
					pushed += 2;
					i += dx;
					if(dy > 0){
						istart = istart - width_*dy;
						hry    = hry - dy;
					}
					continue;
					
				default:/* ラン該当なし */
					int vl = 0;
					
					for(int xcnt = 0; xcnt < code1; xcnt++){
						if((xcnt % 2) == 0){
							vl = bmpin_.readByte();
							pushed++;
						}
						tbuffer_[rleIndex(istart + i , tbuffer_)] = ((xcnt % 2) == 0 ? (byte)((vl & 0x00F0) >> 4) : (byte)(vl & 0x000F));
						i++;
					}
					
					// Absolute mode packs two pixels per byte, so code1 pixels take (code1+1)/2
					// bytes. If that count is odd, one pad byte keeps the next escape on a 16-bit
					// boundary. For example, 5 pixels take 3 bytes and then 1 pad byte.
					if((((code1+1) / 2) % 2) != 0){
						bmpin_.skipBytes(1);
						pushed++;
					}
					continue;
				}
			}
		}
	}
	
	private void read256Color(DataInputStream bmpin_ , int width_ , int height_ , byte[] tbuffer_) throws IOException{
		
		int skip = ((width_) % 4) != 0 ? 4 - (width_) % 4 : 0;
		
		for(int ycnt = 0; ycnt < height_; ycnt++){
			int hy = (height_-1-ycnt);
			for(int xcnt = 0; xcnt < width_; xcnt++){
				tbuffer_[hy*width_ + xcnt] = bmpin_.readByte();
			}
			
			bmpin_.skipBytes(skip);
		}
		
	}
	
	private void write256Color(DataOutputStream bmpout_ , int width_ , int height_ , byte[] tbuffer_) throws IOException{
		
		int skip = ((width_) % 4) != 0 ? 4 - (width_) % 4 : 0;
		for(int ycnt = 0; ycnt < height_; ycnt++){
			int hy = (height_-1-ycnt);
			for(int xcnt = 0; xcnt < width_; xcnt++){
				bmpout_.writeByte(tbuffer_[hy*width_ + xcnt]);
			}
			for(int xcnt = 0; xcnt < skip ; xcnt++){
				bmpout_.writeByte(0);
			}
		}
	}
	
	private void read256ColorRLE(DataInputStream bmpin_ , int width_ , int height_ , byte[] tbuffer_) throws IOException{
		
		int pushed = 0;
		int hry = height_-1;
		int istart = hry*width_;
		int i = 0;
		
		while(pushed < bfSize - bfOffBits){
			int code0 = bmpin_.readUnsignedByte();
			int code1 = bmpin_.readUnsignedByte();
			
			pushed += 2;
			if(code0 > 0){/* ラン */
				for(int xcnt = 0; xcnt < code0; xcnt++){
					tbuffer_[rleIndex(istart + i , tbuffer_)] = (byte)code1;
					i++;
				}
			}else{/* エンコード */
				switch(code1){
				case 0:	/* 行終端 */
					hry--;
					istart = hry*width_;
					i = 0;
					// Moving past the top row ends decoding.
					if(hry >= 0) continue;
					return;
					
				case 1:	/* ビットマップ終端 */
					return;
					
				// dx moves right within the row. dy moves that many rows toward the top of the
				// image, which means lower indices because the buffer holds the top row first.
				case 2:	/* カーソル移動 */
					int dx = bmpin_.readUnsignedByte();
					int dy = bmpin_.readUnsignedByte();
					
					pushed += 2;
					i += dx;
					if(dy > 0){
						istart = istart - width_*dy;
						hry    = hry - dy;
					}
					continue;
					
				default:/* ラン該当なし */
					for(int xcnt = 0; xcnt < code1; xcnt++){
						tbuffer_[rleIndex(istart + i , tbuffer_)] = bmpin_.readByte();
						i++;
						pushed++;
					}
					
					// An odd number of literal bytes is followed by one pad byte, so the next
					// escape starts on a 16-bit boundary.
					if((code1 % 2) != 0){
						bmpin_.skipBytes(1);
						pushed++;
					}
					continue;
				}
			}
		}
	}
	
	private void readPixelData(DataInputStream bmpin_) throws IOException{
		
		switch(this.biBitCount){
		/* flat color */
		case  24: this.readFullColor (bmpin_ , biWidth , biHeight , this.dcm_vram); break;
		case   1: this.readMonoColor (bmpin_ , biWidth , biHeight , this.icm_vram); break;
		case   4: 
			if(this.biCompression == BI_RLE4)
				this.read16ColorRLE (bmpin_ , biWidth , biHeight , this.icm_vram);
			else
			this.read16Color  (bmpin_ , biWidth , biHeight , this.icm_vram); 
			break;
		// Bit counts other than 1, 4 and 24 are read here as 8-bit.
		default:
			if(this.biCompression == BI_RLE8)
				this.read256ColorRLE (bmpin_ , biWidth , biHeight , this.icm_vram);
			else
				this.read256Color (bmpin_ , biWidth , biHeight , this.icm_vram);
			break;
		}
	}
	
	private void writePixelData(DataOutputStream bmpout_) throws IOException{
		
		switch(depth()){
		case BP8:
			// 256Color
			this.write256Color(bmpout_ , this.biWidth , this.biHeight , this.icm_vram);
			break;
			
		case BP32:
			// ALL COLOR
			this.writeFullColor(bmpout_ , this.biWidth , this.biHeight , this.dcm_vram);
			break;
			
		default:
			// Exception.
			throw new IOException("invalid depth to write");
		}
	}
		
}
