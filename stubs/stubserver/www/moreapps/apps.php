{"WildPhotoEditor":[
{"name":"Sample App Three","logo":"${BASE}/moreapps/img/app3_logo.png","package":"com.example.app3","image":"${BASE}/moreapps/img/app3_image.png"},
{"name":"Sample App Four","logo":"${BASE}/moreapps/img/app4_logo.png","package":"com.example.app4","image":"${BASE}/moreapps/img/app4_image.png"},
{"name":"Sample App Five","logo":"${BASE}/moreapps/img/app5_logo.png","package":"com.example.app5","image":"${BASE}/moreapps/img/app5_image.png"}
]}
